// J5: the MRP init-data list of a planning org: the org filter, init_config, then init of two items.
package kd.mmc.mrp.example;

import java.util.Arrays;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.form.MessageBoxResult;
import kd.bos.standin.FormView;
import kd.bos.standin.Store;
import kd.mmc.mrp.formplugin.MRPInitDataList;

public class MRPInitDataListExample {
    public static void run() {
        Store.reset();
        // Two enabled planning orgs with different function lists, a disabled one and a
        // non-planning one. The org filter output shows which of them are offered.
        DynamicObject plant = Store.insert("bos_org", "name", "Plant A", "fisplan", true, "enable", true, "orgfunctions", "01,05");
        Store.insert("bos_org", "name", "Plant B", "fisplan", true, "enable", true, "orgfunctions", "01");
        Store.insert("bos_org", "name", "Closed plant", "fisplan", true, "enable", false);
        Store.insert("bos_org", "name", "Sales office", "fisplan", false, "enable", true);
        // User 1 works in Plant A, the org whose configuration is seeded below.
        RequestContext.set(1L, plant.getLong("id"));
        // an audited, enabled global-plan configuration already exists: initialising the algorithm model asks first
        DynamicObject config = Store.newObject("mrp_calplanconfig");
        config.set("createorg", plant);
        config.set("status", "C");
        config.set("enable", "1");
        config.getDynamicObjectCollection("entryentity").addNew().set("runtype", "mrp_globalplan");
        Store.save(config);

        FormView list = FormView.openList("mrp_initdata", new MRPInitDataList());
        // The first filter column is the org filter; its default value comes back as a String.
        CommonFilterColumn orgColumn = (CommonFilterColumn) list.filterColumns.get(0);
        System.out.println("org filter    " + orgColumn.getComboItems() + " default " + orgColumn.getDefaultValues());
        // The default is parsed to a `Long` and set as the list's main org. `get(0)` throws if the
        // filter has no default.
        list.selectedMainOrgIds.add(Long.valueOf((String) orgColumn.getDefaultValues().get(0)));

        // `init_config` runs before the list is read, so the rows printed next are the ones it
        // produced.
        list.doOperation("init_config");
        System.out.println("operations    " + list.operations);
        for (DynamicObject row : list.listRows()) {
            System.out.println("list row      " + row.getString("inittype") + " status " + row.getString("initstatus"));
            // Only the gross demand and algorithm model items are selected, and the confirm asked
            // because of the existing configuration is answered Yes.
            if (Arrays.asList("GrossDemand", "AlgoModule").contains(row.getString("inittype"))) {
                list.selectedRows.add(new ListSelectedRow(row.getPkValue()));
            }
        }
        list.doOperation("init");
        list.answerConfirm(MessageBoxResult.Yes);
        Example.show(list);
        // The items, gross demand definitions and calculation configurations are read back to show
        // what `init` saved.
        list.listRows().forEach(r -> System.out.println("saved item    " + r.getString("inittype") + " status " + r.getString("initstatus")));
        System.out.println("gross demand  " + Store.rows("mrp_grossdemand_define").size() + " definition(s)");
        System.out.println("calc configs  " + Store.rows("mrp_calplanconfig").size() + " configuration(s)");
    }
}
