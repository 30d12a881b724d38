// J21: the supply-demand detail report opened with the opener's query parameters; its billtag links open the source.
package kd.mmc.mrp.example;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.entity.report.ReportCacheManager;
import kd.bos.report.ReportShowParameter;
import kd.bos.standin.FormView;
import kd.bos.standin.Store;
import kd.mmc.mrp.formplugin.supdem.SupplyDemandDetailFormPlugin;

public class SupplyDemandDetailFormPluginExample {
    public static void run() {
        Store.reset();
        DynamicObject order = Store.insert("pm_purorderbill", "billno", "PO-001");
        DynamicObject mds = Store.insert("mds_data", "formid", "mds_forecast");
        ReportShowParameter p = new ReportShowParameter();
        p.setFormId("mrp_supdem_detailrpt");
        // materialid 1001 is put into the report's query parameters before the form opens.
        p.getReportQueryParam().getCustomParam().put("materialid", 1001L);
        FormView report = FormView.open(p, new SupplyDemandDetailFormPlugin(), null);
        // Reads the query parameters cached under this report's page id, which shows what the
        // plugin kept after opening.
        System.out.println("cached query  " + ReportCacheManager.getInstance().getCache().getReportQueryParam(report.getPageId()).getCustomParam());
        // Three billtag clicks: a stored purchase order, an mds_data row whose formid is
        // mds_forecast, and purchase order id 999, which was never inserted.
        report.hyperLinkClick("reportlistap", "billtag", 0, row("pm_purorderbill", order.getPkValue()));
        report.hyperLinkClick("reportlistap", "billtag", 1, row("mds_data", mds.getPkValue()));
        report.hyperLinkClick("reportlistap", "billtag", 2, row("pm_purorderbill", 999L));
        Example.show(report);
    }

    /**
     * Builds a bare reportrow object carrying only srctype and billid, which is the clicked row
     * that hyperLinkClick receives.
     */
    private static DynamicObject row(String srctype, Object billid) {
        DynamicObject row = new DynamicObject(new DynamicObjectType("reportrow", null));
        row.set("srctype", srctype);
        row.set("billid", billid);
        return row;
    }
}
