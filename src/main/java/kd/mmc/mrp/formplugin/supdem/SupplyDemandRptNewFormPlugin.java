/*
 * Plug-in of the supply-demand report. getMDSData fills the open parameters (formId, pkId) of an
 * mds_data record for SupplyDemandDetailFormPlugin: the record names the form that shows it in
 * formid (its own mds_data form when blank).
 */
package kd.mmc.mrp.formplugin.supdem;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class SupplyDemandRptNewFormPlugin extends AbstractFormPlugin {

    public static void getMDSData(String mdsDataId, Map<String, Object> para) {
        DynamicObject data = QueryServiceHelper.queryOne("mds_data", "id,formid",
                new QFilter[]{new QFilter("id", "=", Long.valueOf(mdsDataId))});
        String formId = data.getString("formid");
        para.put("formId", StringUtils.isBlank(formId) ? "mds_data" : formId);
        para.put("pkId", mdsDataId);
    }
}
