/*
 * Tests SupplyDemandDetailFormPlugin by opening the report mrp_supdem_detailrpt with materialid
 * 1001 as a custom query parameter. The tests then click the bill link column with rows built by
 * hand. The plugin must keep the opener's query parameter and register it in the report cache. A
 * click opens the row's source bill read-only in a new main tab, or shows a tip when that bill no
 * longer exists. Store.reset runs before each test, so bills inserted in one test never reach
 * another.
 */
package kd.mmc.mrp.formplugin.supdem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.entity.report.ReportCacheManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.report.ReportShowParameter;
import kd.bos.standin.FormView;
import kd.bos.standin.Store;

/** The supply-demand detail report, run through the stand-in host. */
class SupplyDemandDetailFormPluginTest {
    private FormView report;

    @BeforeEach
    void open() {
        Store.reset();
        ReportShowParameter p = new ReportShowParameter();
        p.setFormId("mrp_supdem_detailrpt");
        p.getReportQueryParam().getCustomParam().put("materialid", 1001L);
        report = FormView.open(p, new SupplyDemandDetailFormPlugin(), null);
    }

    @Test
    void cachesOpenerParamsAndOpensSourcesReadOnly() {
        assertEquals(Collections.singletonMap("materialid", 1001L), report.getQueryParam().getCustomParam());
        // The cache must hold this very object under the page id, not a copy, so a copy made by
        // the plugin fails assertSame.
        assertSame(report.getQueryParam(), ReportCacheManager.getInstance().getCache().getReportQueryParam(report.getPageId()));

        Object order = Store.insert("pm_purorderbill", "billno", "PO-1").getPkValue();
        // An mds_data row opens the form named in its formid field rather than mds_data itself, as
        // the expected pair at index 1 shows.
        Object mds = Store.insert("mds_data", "formid", "mds_forecast").getPkValue();
        click("pm_purorderbill", order);
        click("mds_data", mds);
        String[][] opened = {{"pm_purorderbill", order.toString()}, {"mds_forecast", mds.toString()}};
        // shownForms keeps click order, so index 0 is the purchase order and index 1 the forecast.
        for (int i = 0; i < 2; i++) {
            FormShowParameter shown = report.shownForms.get(i);
            assertEquals(opened[i][0], shown.getFormId());
            assertEquals(opened[i][1], shown.getPkId());
            assertEquals(OperationStatus.VIEW, shown.getStatus());
            assertEquals(ShowType.MainNewTabPage, shown.getOpenStyle().getShowType());
        }
    }

    @Test
    void deletedSourceGivesTipAndOpensNothing() {
        // No bill is inserted after the reset, so the lookup of id 999 finds nothing.
        click("pm_purorderbill", 999L);
        assertEquals(Collections.singletonList("tip: 数据“pm_purorderbill”已被删除。"), report.notifications);
        assertTrue(report.shownForms.isEmpty());
    }

    private void click(String srctype, Object billid) {
        DynamicObject row = new DynamicObject(new DynamicObjectType("reportrow", null));
        row.set("srctype", srctype);
        row.set("billid", billid);
        // The click targets list reportlistap, field billtag, row 0, and passes the hand-built row
        // as that row's data.
        report.hyperLinkClick("reportlistap", "billtag", 0, row);
    }
}
