/*
 * Turns two number columns of the benchmark result list into links. Each link opens the referenced
 * benchmark or replacement plan read-only in a new tab. For the clicked row, the referenced id is
 * looked up from mrp_benchmarkresult. After the confirm and sync operations, the list refreshes
 * itself.
 */
package kd.mmc.mrp.formplugin.benchmark;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class BenchmarkResultListPlugin extends AbstractListPlugin {
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs e) {
        // 标杆结果跳转到标杆或替代方案详情页
        String fieldName = e.getFieldName();
        if ("benchmark_number".equals(fieldName)) {
            // The default hyperlink behaviour is cancelled before any checks, so a row without a
            // referenced benchmark simply does nothing.
            e.setCancel(true);
            BillListHyperLinkClickEvent event = (BillListHyperLinkClickEvent)e.getHyperLinkClickEvent();
            ListSelectedRow currentRow = event.getCurrentRow();
            Object id = currentRow.getPrimaryKeyValue();
            if (id == null) {
                return;
            }
            Long benchmarkId = this.getBenchmarkId(id);
            // The lookup returns 0L when the result row is not found, so both null and zero mean
            // there is nothing to open.
            if (benchmarkId == null || benchmarkId == 0L) {
                return;
            }
            BillShowParameter showParameter = new BillShowParameter();
            showParameter.setFormId("mpdm_benchmark");
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            showParameter.setStatus(OperationStatus.VIEW);
            showParameter.setPkId(benchmarkId);
            // The close callback carries the clicked field name as its action id, though no
            // closed-callback handler appears here.
            showParameter.setCloseCallBack(new CloseCallBack(this, fieldName));
            this.getView().showForm(showParameter);
        }else if ("replaceplan_number".equals(fieldName)) {
            e.setCancel(true);
            BillListHyperLinkClickEvent event = (BillListHyperLinkClickEvent)e.getHyperLinkClickEvent();
            ListSelectedRow currentRow = event.getCurrentRow();
            Object id = currentRow.getPrimaryKeyValue();
            if (id == null) {
                return;
            }
            Long replacePlanId = this.getReplacePlanId(id);
            if (replacePlanId == null || replacePlanId == 0L) {
                return;
            }
            BillShowParameter showParameter = new BillShowParameter();
            showParameter.setFormId("mpdm_replaceplan");
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            showParameter.setStatus(OperationStatus.VIEW);
            showParameter.setPkId(replacePlanId);
            showParameter.setCloseCallBack(new CloseCallBack(this, fieldName));
            this.getView().showForm(showParameter);
        }
    }

    /**
     * Queries mrp_benchmarkresult by primary key and returns the referenced benchmark id from the
     * first row, or 0L when no row matches.
     */
    public Long getBenchmarkId (Object id) {
        DynamicObjectCollection coll = QueryServiceHelper.query("mrp_benchmarkresult",
                "benchmark.id", new QFilter[]{new QFilter("id", "=", id)});
        if (coll != null && !coll.isEmpty()) {
            return coll.get(0).getLong("benchmark.id");
        }
        return 0L;
    }

    /**
     * Same lookup as getBenchmarkId but returns the referenced replacement plan id, with 0L when
     * no row matches.
     */
    public Long getReplacePlanId (Object id) {
        DynamicObjectCollection coll = QueryServiceHelper.query("mrp_benchmarkresult",
                "replaceplan.id", new QFilter[]{new QFilter("id", "=", id)});
        if (coll != null && !coll.isEmpty()) {
            return coll.get(0).getLong("replaceplan.id");
        }
        return 0L;
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs eventArgs) {
        // Both branches refresh the list after the operation finishes, whether or not it
        // succeeded.
        if ("confirm".equals(eventArgs.getOperateKey())) {
            this.getView().invokeOperation("refresh");
        }else if ("syncbenchmark".equals(eventArgs.getOperateKey())) {
            this.getView().invokeOperation("refresh");
        }
    }
}
