// J22: the MRP system parameter form opened from an app parameter page with an org: field choice, range, lookup.
package kd.mmc.mrp.example;

import java.util.List;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.standin.FormView;
import kd.bos.standin.Store;
import kd.mmc.mrp.formplugin.supdem.SupDemRangeNewFormPlugin;
import kd.mmc.mrp.formplugin.systemparam.MrpSystemParamPlugin;

public class MrpSystemParamPluginExample {
    public static void run() {
        Store.reset();
        DynamicObject org = Store.insert("bos_org", "name", "Plant A");
        // STD-A belongs to Plant A and STD-B to another org id, so the lookup output shows whether
        // it filters by the page's org.
        Store.insert("bd_materialgroupstandard", "number", "STD-A", "createorg", org.getPkValue());
        Store.insert("bd_materialgroupstandard", "number", "STD-B", "createorg", 7L);
        // The system parameter form opens as a child of a parameter page whose `orgfield` holds
        // Plant A.
        FormView page = FormView.open("bos_appparam", new AbstractFormPlugin());
        page.setValue("orgfield", org.getPkValue());
        BillShowParameter p = new BillShowParameter();
        p.setFormId("mrp_sysparam");
        FormView form = FormView.open(p, new MrpSystemParamPlugin(), page);
        print(form, "opened");

        // Clicking the field shows a chooser, and closing it with "qty" plays the user's choice
        // back into the form.
        form.click("fieldname");
        form.closeShownForm(last(form), "qty");
        print(form, "field chosen");

        form.click("supdem_range");
        // The range form shown by the click is opened with its plug-in and saved, to see whether
        // the new range reaches the parent form.
        FormView range = FormView.open(last(form), new SupDemRangeNewFormPlugin(), form);
        range.setValue("billno", "R-001");
        range.doOperation("save");
        print(form, "range created");
        // The range is cleared, then clicked again, to show what opens when no range is set.
        form.setValue("supdem_range", null);
        print(form, "range cleared");
        form.click("supdem_range");
        print(form, "range opened");

        System.out.println("lookup offers " + FormView.lookupRows(form.openLookup("materialgroupstandard")));
        Example.show(form);
    }

    /**
     * Returns the latest form shown; it throws if none has been shown.
     */
    private static FormShowParameter last(FormView form) {
        List<FormShowParameter> shown = form.shownForms;
        return shown.get(shown.size() - 1);
    }

    /**
     * Pads the step label to 14 characters and prints the form's data entity after it.
     */
    private static void print(FormView form, String step) {
        System.out.printf("%-14s%s%n", step, form.getModel().getDataEntity());
    }
}
