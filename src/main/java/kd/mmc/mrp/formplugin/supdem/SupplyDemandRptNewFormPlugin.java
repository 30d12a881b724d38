/*
 * Plug-in of the supply-demand report. getMDSData fills the open parameters (formId, pkId, ...)
 * of an mds_data record for SupplyDemandDetailFormPlugin.
 */
package kd.mmc.mrp.formplugin.supdem;

import java.util.Map;

import kd.bos.form.plugin.AbstractFormPlugin;

public class SupplyDemandRptNewFormPlugin extends AbstractFormPlugin {

    public static void getMDSData(String mdsDataId, Map<String, Object> para) {
        throw new UnsupportedOperationException("J21");
    }
}
