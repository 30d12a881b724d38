/*
 * Drives the supply-demand detail report page and its drill-down links. On creation it copies into
 * this page's own query parameter the custom query parameters the opener placed in the report show
 * parameter. It then stores that query parameter in the report cache under this page id. Clicks on
 * the billtag column first confirm that the source record named by the row's srctype and billid
 * still exists. They then open it in a new main tab, read-only.
 */
package kd.mmc.mrp.formplugin.supdem;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.report.IReportCache;
import kd.bos.entity.report.ReportCacheManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportList;
import kd.bos.report.ReportShowParameter;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.QueryServiceHelper;

public class SupplyDemandDetailFormPlugin extends AbstractReportFormPlugin implements HyperLinkClickListener {
	@Override
	public void afterCreateNewData(EventObject e) {
		// 复制报表查询的自定义参数
		ReportShowParameter parameter = (ReportShowParameter) this.getView().getFormShowParameter();
		// Copying happens before caching, so the cached query parameter already carries the
		// opener's custom parameters.
		this.getView().getQueryParam().getCustomParam().putAll(parameter.getReportQueryParam().getCustomParam());

		// 将查询参数放入缓存
		IReportCache cache = ReportCacheManager.getInstance().getCache();
		cache.setReportQueryParam(this.getView().getPageId(), this.getView().getQueryParam());
	}
    @Override
    public void registerListener(EventObject e) {
        ReportList reportList = this.getControl("reportlistap");
        reportList.addHyperClickListener(this);
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent e) {
        if ("billtag".equals(e.getFieldName())) {
            Map<String, Object> para = new HashMap<>();
            String entity = e.getRowData().getString("srctype");

            DynamicObject obj = QueryServiceHelper.queryOne(entity, "id",
                    new QFilter[]{new QFilter("id", "=", Long.valueOf(e.getRowData().getString("billid")))});
            // A missing record shows a notice naming the srctype entity, and nothing is opened.
            if (obj == null) {
                getView().showTipNotification(String.format(ResManager.loadKDString("数据“%s”已被删除。", "SupplyDemandDetailFormPlugin_0", "mmc-mrp-formplugin", new Object[0]), e.getRowData().getString("srctype")));
                return;
            }
            // For mds_data the open parameters are filled by getMDSData in
            // SupplyDemandRptNewFormPlugin; every other entity gets the plain formId and pkId
            // pair.
            if ("mds_data".equals(entity)) {
                SupplyDemandRptNewFormPlugin.getMDSData(obj.getString("id"), para);
            } else {
                para.put("formId", entity);
                para.put("pkId", obj.getString("id"));
            }

            FormShowParameter showParameter = FormShowParameter.createFormShowParameter(para);
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            showParameter.setStatus(OperationStatus.VIEW);
            getView().showForm(showParameter);
        }
    }

}
