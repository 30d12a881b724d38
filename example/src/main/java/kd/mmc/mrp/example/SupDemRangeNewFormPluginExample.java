// J20: a supply-demand range bill opened as a child form for an org, saved and handed back.
package kd.mmc.mrp.example;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.standin.FormView;
import kd.bos.standin.Store;
import kd.mmc.mrp.formplugin.supdem.SupDemRangeNewFormPlugin;

public class SupDemRangeNewFormPluginExample {
    public static void run() {
        Store.reset();
        DynamicObject org = Store.insert("bos_org", "name", "Plant A");
        FormShowParameter p = new FormShowParameter();
        p.setFormId("mrp_supdem_rangenew");
        p.setCustomParam("org", String.valueOf(org.getPkValue()));
        FormView form = FormView.open(p, new SupDemRangeNewFormPlugin(), null);
        form.setValue("billno", "R-001");
        form.doOperation("save");
        Example.show(form);
        System.out.println("saved         " + Store.rows("mrp_supdem_rangenew"));
    }
}
