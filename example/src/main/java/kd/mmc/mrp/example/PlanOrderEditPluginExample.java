// J18: an MPS plan order opened, invalidated, and a BOM expanded on another order.
package kd.mmc.mrp.example;

import java.math.BigDecimal;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.standin.FormView;
import kd.bos.standin.Store;
import kd.mmc.mrp.formplugin.planexecute.PlanOrderEditPlugin;

/**
 * Runs PlanOrderEditPlugin against three plan orders: one in status C that is then invalidated,
 * and one in status A whose BOM is expanded.
 */
public class PlanOrderEditPluginExample {
    public static void run() {
        Store.reset();
        Object program = Store.insert("mps_planprogram", "number", "MPS-2024-01").getPkValue();
        DynamicObject product = Store.insert("bd_material", "number", "BIKE");
        // Builds a BOM for BIKE whose lines give the quantity per bike, WHEEL 2 and FRAME 1. The
        // expandbom output at the end shows what the plugin derives from these for an order
        // quantity of 3.
        DynamicObject bom = Store.newObject("mpdm_bom");
        bom.set("material", product);
        for (String[] part : new String[][] {{"WHEEL", "2"}, {"FRAME", "1"}}) {
            DynamicObject line = bom.getDynamicObjectCollection("entryentity").addNew();
            line.set("entrymaterial", Store.insert("bd_material", "number", part[0]));
            line.set("entryqty", new BigDecimal(part[1]));
        }
        Store.save(bom);

        System.out.println("== MPS plan order, status C");
        // The stored order carries planprogram_id but no mpsplanprogram value. The next line
        // prints mpsplanprogram as the plugin left it after opening.
        FormView mps = open("billstatus", "C", "billtype", 2402367574601082880L, "planprogram_id", program);
        System.out.println("mpsplanprogram shows " + mps.getModel().getValue("mpsplanprogram"));
        Example.show(mps);
        System.out.println("== invalid");
        // Registers what the invalid operation does on this view. The handler sets billstatus to E
        // on the view's data entity, saves it and returns an empty OperationResult.
        mps.operationResults.put("invalid", v -> {
            v.getModel().getDataEntity().set("billstatus", "E");
            Store.save(v.getModel().getDataEntity());
            return new OperationResult();
        });
        mps.doOperation("invalid");
        Example.show(mps);

        System.out.println("== other plan order, 3 bikes: expandbom");
        // This order is in status A and has material BIKE and qty 3, so expandbom works from the
        // BOM saved above.
        FormView order = open("billstatus", "A", "billtype", 1L, "material", product.getPkValue(), "qty", new BigDecimal("3"));
        order.doOperation("expandbom");
        // Prints each bomentry row as its child material number and childqty.
        for (DynamicObject row : order.getModel().getEntryEntity("bomentry")) {
            System.out.println("component     " + row.getString("childmaterial.number") + " x " + row.getBigDecimal("childqty"));
        }
        Example.show(order);
    }

    /**
     * Takes field name and value pairs, inserts them as an mrp_planorder row and opens that row by
     * its primary key. A new PlanOrderEditPlugin is created for each view, so the two orders share
     * no plugin state.
     */
    private static FormView open(Object... fields) {
        BillShowParameter p = new BillShowParameter();
        p.setFormId("mrp_planorder");
        p.setPkId(Store.insert("mrp_planorder", fields).getPkValue());
        return FormView.open(p, new PlanOrderEditPlugin(), null);
    }
}
