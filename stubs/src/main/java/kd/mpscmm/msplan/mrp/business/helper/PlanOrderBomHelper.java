// Stand-in for the planning app's BOM helper of plan orders: finds the BOM (mpdm_bom) of the order's material
// and expands it one level into the order's component rows (bomentry), each row's quantity being the order
// quantity times the BOM row's quantity per unit. The order is changed in place; saving it is the caller's.
package kd.mpscmm.msplan.mrp.business.helper;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class PlanOrderBomHelper {
    public static void getBOMAndBOMExpansion(DynamicObject planOrder) {
        DynamicObject material = planOrder.getDynamicObject("material");
        DynamicObject[] boms = material == null ? new DynamicObject[0] : BusinessDataServiceHelper.load("mpdm_bom",
            "id,material,entryentity", new QFilter[] {new QFilter("material", "=", material.getPkValue())});
        DynamicObject bom = boms.length == 0 ? null : boms[0];
        planOrder.set("bom", bom);
        DynamicObjectCollection rows = planOrder.getDynamicObjectCollection("bomentry");
        rows.clear();
        if (bom == null) {
            return;
        }
        BigDecimal qty = planOrder.getBigDecimal("qty");
        for (DynamicObject line : bom.getDynamicObjectCollection("entryentity")) {
            DynamicObject row = rows.addNew();
            row.set("childmaterial", line.get("entrymaterial"));
            row.set("childqty", qty.multiply(line.getBigDecimal("entryqty")));
        }
    }
}
