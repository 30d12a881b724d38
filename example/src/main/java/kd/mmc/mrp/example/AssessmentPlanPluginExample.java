// J1: a material-supply assessment run: a new form takes its org, a plan is chosen, the calendar confirm is
// answered Yes, the log is saved and run, and a second new form starts with the last run's org and plan.
package kd.mmc.mrp.example;

import java.util.Arrays;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.MessageBoxResult;
import kd.bos.standin.FormView;
import kd.bos.standin.Host;
import kd.bos.standin.Store;
import kd.mmc.mrp.formplugin.AssessmentPlanPlugin;

public class AssessmentPlanPluginExample {
    public static void run() {
        Store.reset();
        // The org is marked as a planning org and is made both the request context's org and the
        // only org user 1 may access. The trailing 1 of the permission key matches the user id set
        // here.
        DynamicObject org = Store.insert("bos_org", "name", "Plant A", "fisplan", true);
        RequestContext.set(1L, (Long) org.getPkValue());
        Host.PARAMS.put("perm.orgs.1", Arrays.asList((Long) org.getPkValue()));
        // New assessment logs get numbers from this prefix.
        Host.PARAMS.put("coderule.mrp_assmaterial_log", "ASS-");
        // The calendar's only date is 2024-01-20, after the plan date set below.
        DynamicObject calendar = Store.newObject("mpdm_calendar");
        calendar.set("createorg", org);
        calendar.getDynamicObjectCollection("entryentity").addNew().set("date", DynamicObject.toDate("2024-01-20"));
        Store.save(calendar);
        DynamicObject plan = Store.newObject("mrp_materialplan");
        // Field name and value pairs, set in order on the new plan; the org entry below adds Plant
        // A as its demand org.
        for (Object[] v : new Object[][] {{"number", "AP-01"}, {"name", "Key parts"}, {"createorg", org}, {"status", "C"},
            {"enable", "1"}, {"type", "A"}, {"planoutlook", 30}}) {
            plan.set((String) v[0], v[1]);
        }
        plan.getDynamicObjectCollection("orgentryentity").addNew().set("entrydemandorg", org);
        Store.save(plan);

        FormView form = FormView.open("mrp_assessmentplan", new AssessmentPlanPlugin());
        System.out.println("org           " + form.getModel().getValue("org"));
        FormView.lookupRows(form.openLookup("plangram")).forEach(r -> System.out.println("plan offered  " + r.getString("number")));
        form.setValue("plangram", plan.getPkValue());
        form.setValue("plandate", DynamicObject.toDate("2024-01-01"));
        // The operation raises a confirm, and answering Yes lets the run go on to save its log.
        form.doOperation("startcaculate");
        form.answerConfirm(MessageBoxResult.Yes);
        Example.show(form);
        Store.rows("mrp_assmaterial_log").forEach(r -> System.out.println("saved         " + r));
        Host.LOG.forEach(l -> System.out.println("host          " + l));
        // A second form is opened after the run, to print the org and plan it starts with.
        FormView next = FormView.open("mrp_assessmentplan", new AssessmentPlanPlugin());
        System.out.println("next form     org=" + next.getModel().getValue("org") + " plan=" + next.getModel().getValue("plangram"));
    }
}
