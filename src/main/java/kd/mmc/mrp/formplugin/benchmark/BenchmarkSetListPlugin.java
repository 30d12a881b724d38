/*
 * Starts a benchmark calculation from the benchmark configuration list. After a successful "calc"
 * operation on exactly one row, the row's configuration and an organization id cached on the page
 * are loaded. A calculation log is created for them through BenchMarkHelper, and the run is
 * started remotely. The returned record then opens in the log view.
 */
package kd.mmc.mrp.formplugin.benchmark;

import java.util.Date;
import java.util.List;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.mmc.mrp.benchmark.util.BenchMarkHelper;

/**
 * 标杆料计算配置 列表插件
 */
public class BenchmarkSetListPlugin extends AbstractListPlugin {

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs evt) {
		String operKey = evt.getOperateKey();
		// Only a successful "calc" triggers a run. The run uses the primary keys the operation
		// reported as successful.
		if ("calc".equals(operKey) && evt.getOperationResult().isSuccess()) {
			List<Object> successPkIds = evt.getOperationResult().getSuccessPkIds();
			// Zero or several successful rows are both rejected with the same message, so exactly
			// one configuration is calculated per click.
			if (successPkIds.size() != 1) {
				this.getView().showErrorNotification(
						ResManager.loadKDString("每一次只能选择一行数据进行操作。", "BenchmarkSetListPlugin_1", "mmc-mrp-formplugin"));
				return;
			}
			this.doExec(successPkIds.get(0));
		}
	}

	/**
	 * 执行开始计算
	 */
	private void doExec(Object pkid) {
		
		// The organization id is the list's selected main org, cached on the page under "createOrg".
		this.getPageCache().put("createOrg", ((IListView) this.getView()).getSelectedMainOrgIds().stream().findFirst().map(String::valueOf).orElse(null));
		String useOrgID= this.getPageCache().get("createOrg");
		
		long userorg = 0 ; 
		// A missing or non-numeric cache value makes parseLong throw, which is reported as no
		// business organization and stops the run.
		try {
			userorg = Long.parseLong(useOrgID);
		}
		catch(Exception ex)
		{
			this.getView().showErrorNotification(
					ResManager.loadKDString("未获取到业务组织。", "BenchmarkSetListPlugin_2", "mmc-mrp-formplugin"));
			return;
		}
		
		// 方案编号
		DynamicObject schedulingScheme = BusinessDataServiceHelper.loadSingle(pkid, PLANGRAMENTITY);
		// A configuration deleted since the operation returns null and ends silently, with no
		// message.
		if (schedulingScheme == null) {
			return;
		}

		// 组织
		DynamicObject org = BusinessDataServiceHelper.loadSingleFromCache(userorg,
				"bos_org");
		// The organization is read from the bos_org cache, and a miss stops before any log record
		// is created.
		if (org == null) {
			this.getView().showErrorNotification(
					ResManager.loadKDString("未获取到业务组织。", "BenchmarkSetListPlugin_2", "mmc-mrp-formplugin"));
			return;
		}

		// The fixed form id of the execution form is used as the operation mode key and as the
		// form id passed to startCalc, so runs started here look like runs from that form.
		String operatmodekey = "mrp_benchmark_clac";
		// 创建计算标识
		DynamicObject caculateLog = BenchMarkHelper.createCaculateLog(schedulingScheme, org, new Date(), operatmodekey);

		String title = ResManager.loadKDString("标杆料计算", "BenchmarkExecPlugin_2", "mmc-mrp-formplugin");
		// 调用计算接口
		Long evntid = (Long) DispatchServiceHelper.invokeBizService("mpscmm", "msplan", "IMRPCalcRuntimeService",
				"startCalc", new Object[] { caculateLog.getLong("id"), null, org.getLong("id"), org.getString("name"),
						operatmodekey, title, CACULATE_LOG_VIEW });
		// 弹出计算标识流程界面
		showLogForm(evntid);

	}

	/**
	 * 计算标识、计算流程次数界面
	 * 
	 * @param id
	 */
	private void showLogForm(Long id) {
		// Unlike the execution form, this list stays open, and the log view gets a fixed caption
		// instead of the caller's form name.
		String title = ResManager.loadKDString("标杆料计算", "BenchmarkExecPlugin_2", "mmc-mrp-formplugin");
		BillShowParameter formShowParameter = new BillShowParameter();
		formShowParameter.setFormId(CACULATE_LOG_VIEW);
		formShowParameter.setStatus(OperationStatus.EDIT);
		formShowParameter.setPkId(id);
		formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		formShowParameter.setCustomParam("id", id);
		formShowParameter.setCaption(title);
		this.getView().showForm(formShowParameter);
	}

	/**
	 * Log view form id, used both as the form to open and as the view argument to startCalc.
	 */
	private static final String CACULATE_LOG_VIEW = "mrp_benchmark_log";
	/**
	 * 标杆料配置
	 */
	private static final String PLANGRAMENTITY = "mrp_benchmarkset";
}
