// J14: a CPS plan switched to type A and back.
package kd.mmc.mrp.example;

import kd.bos.standin.FormView;
import kd.mmc.mrp.formplugin.cps.CpsPlanEditPlugin;

public class CpsPlanEditPluginExample {
    public static void run() {
        kd.bos.standin.Store.reset();
        FormView form = FormView.open("mrp_cpsplan", new CpsPlanEditPlugin());
        // The data entity and view are printed after each switch, to compare what type A sets and
        // what switching back to B undoes.
        form.setValue("cpsplantype", "A");
        System.out.println("type A: " + form.getModel().getDataEntity());
        Example.show(form);
        form.setValue("cpsplantype", "B");
        System.out.println("type B: " + form.getModel().getDataEntity());
        Example.show(form);
    }
}
