// J3: the assessment plan list hides its fixed record.
package kd.mmc.mrp.example;

import kd.bos.standin.FormView;
import kd.bos.standin.Store;
import kd.mmc.mrp.formplugin.AssessmentPlanListPlugin;

public class AssessmentPlanListPluginExample {
    public static void run() {
        Store.reset();
        // The record under this fixed id should be hidden. PLAN-01 gets a generated id, so the
        // printed filters and rows show which records stay listed.
        Store.insert("mrp_materialplan", "id", 2157497166455669760L, "number", "FIXED");
        Store.insert("mrp_materialplan", "number", "PLAN-01");
        FormView list = FormView.openList("mrp_materialplan", new AssessmentPlanListPlugin());
        System.out.println("list filters  " + list.listFilters);
        list.listRows().forEach(r -> System.out.println("list row      " + r.getString("number")));
    }
}
