/*
 * Plug-in of the demand-bill selection. Its static members are shared with RequireBillListPlugin:
 * the row limit of the selection grid, read from the MRP app parameter selectbill_maxrowcount
 * of the current org (2000 when unset), and the check whether a data set's rows carry a column.
 */
package kd.mmc.mrp.formplugin.planexecute;

import kd.bos.algo.RowMeta;
import kd.bos.context.RequestContext;
import kd.bos.entity.param.AppParam;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

public class SelectDemandBillPlugin extends AbstractFormPlugin {

    private static final String MAX_ROW_COUNT = "selectbill_maxrowcount";
    private static final int DEFAULT_MAX_ROW_COUNT = 2000;
    private static final String MRP_APP_ID = "0MBBBZ1L5IAW";

    /**
     * 选单/模拟最大行数控制
     */
    public static int getMaxRowCount() {
        Object value = SystemParamServiceHelper.loadAppParameterFromCache(new AppParam(MRP_APP_ID, RequestContext.get().getOrgId()))
            .get(MAX_ROW_COUNT);
        if (value == null || value.toString().trim().isEmpty()) {
            return DEFAULT_MAX_ROW_COUNT;
        }
        return Integer.parseInt(value.toString().trim());
    }

    /**
     * Whether the row meta has a column of that name, ignoring case.
     */
    public static boolean havProperty(RowMeta rowMeta, String fieldName) {
        return rowMeta != null && fieldName != null && rowMeta.getFieldIndex(fieldName, false) >= 0;
    }
}
