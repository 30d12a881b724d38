/*
 * The start: plays the host for one job. `-Dexec.args=<PluginSimpleName>` runs <PluginSimpleName>Example.run(),
 * which seeds a few records in the stand-in store, opens the form with that plug-in (or runs the task or the
 * operation helper), fires the events a user's actions cause and prints what the view showed and what was saved.
 */
package kd.mmc.mrp.example;

import java.lang.reflect.InvocationTargetException;

public class Example {
    public static void main(String[] args) throws ReflectiveOperationException {
        if (args.length == 0) {
            System.out.println("usage: mvn -q compile exec:java -Dexec.args=<PluginSimpleName>, e.g. CpsPlanEditPlugin");
            return;
        }
        try {
            Class.forName(Example.class.getPackage().getName() + "." + args[0] + "Example").getMethod("run").invoke(null);
        } catch (ClassNotFoundException e) {
            System.out.println("no example for " + args[0]);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        }
    }

    /** Prints what a form's view shows: notifications, messages, confirms, forms opened, states, returned data. */
    static void show(kd.bos.standin.FormView view) {
        view.notifications.forEach(n -> System.out.println("notification  " + n));
        view.messages.forEach(m -> System.out.println("message       " + m));
        view.confirmTexts.forEach(c -> System.out.println("confirm       " + c));
        view.shownForms.forEach(f -> System.out.println("form shown    " + f));
        if (!view.visible.isEmpty()) {
            System.out.println("visible       " + view.visible);
        }
        if (!view.enabled.isEmpty()) {
            System.out.println("enabled       " + view.enabled);
        }
        if (view.returnedData != null) {
            System.out.println("returned      " + view.returnedData);
        }
        System.out.println("opened=" + view.opened + " closed=" + view.closed
            + (view.cancelMessage == null ? "" : " cancelMessage=" + view.cancelMessage));
    }
}
