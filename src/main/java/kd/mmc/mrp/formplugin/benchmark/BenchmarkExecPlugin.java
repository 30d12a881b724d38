/*
 * Drives a benchmark calculation from a form. On a new form, the scheduling organization is preset
 * from the user's permitted organizations. Changing the organization clears the chosen scheme. The
 * "exec" operation reads the scheme, organization and plan date and creates a calculation log
 * record through BenchMarkHelper. It then starts the run through a remote service using that log's
 * id. Finally this form closes and the returned record opens in the log view.
 */
package kd.mmc.mrp.formplugin.benchmark;

import java.util.Date;
import java.util.EventObject;
import java.util.List;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ShowType;
import kd.bos.form.control.Button;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.mmc.mrp.benchmark.util.BenchMarkHelper;

/**
 * 标杆料计算 表单执行
 *
 */
public class BenchmarkExecPlugin extends AbstractFormPlugin {

	/**
	 * Field key of the organization that both the permission defaulting and the scheme reset
	 * depend on.
	 */
	private static final String SCHEDULING_ORG = "scheduling_org";

	private static final Log log = LogFactory.getLog(BenchmarkExecPlugin.class);
	private static final String MRP_BENCHMARK_CLAC = "mrp_benchmark_clac";
	/**
	 * 计算流程标记
	 */
	private static final String CACULATE_LOG = "mrp_benchmark_log";
	/**
	 * Same form id as CACULATE_LOG. It is used both as the form opened after the run and as the
	 * view argument passed to startCalc.
	 */
	private static final String CACULATE_LOG_VIEW = "mrp_benchmark_log";
	/**
	 * 标杆料配置
	 */
	private static final String PLANGRAMENTITY = "mrp_benchmarkset";

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// The calc button is only wired to the click handler here, and click merely delegates to
		// the base class.
		Button runitem = this.getControl("btncalc");
		runitem.addClickListener(this);
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		// 当前登录人
		long userId = RequestContext.get().getCurrUserId();
		// Asks for the organizations where the current user holds the given permission item on the
		// mrp_benchmark_clac form within the mrp application.
		HasPermOrgResult result = PermissionServiceHelper.getAllPermOrgs(userId,
				BizAppServiceHelp.getAppIdByAppNumber("mrp"), MRP_BENCHMARK_CLAC, "47150e89000000ac");
		List<Long> orgIds = result.getHasPermOrgs();
		long orgid = RequestContext.get().getOrgId();
		// 如果有权限的组织不为空，调用setOrgByPermission方法判断当前组织是否为有权限的组织
		if (!orgIds.isEmpty()) {
			setOrgByPermission(orgid, orgIds);
		} else {
			// 如果有权限的组织为空,判断是否有所有权限
			if (result.hasAllOrgPerm()) {
				this.getModel().setValue(SCHEDULING_ORG, RequestContext.get().getOrgId());
			}
		}
	}

	// 如果有权限的组织不为空，判断当前组织有无权限
	public void setOrgByPermission(long orgid, List<Long> orgIds) {
		// 如果当前有权限的组织列表中包含当前组织,则设置默认值为当前登录组织
		if (orgIds.contains(orgid)) {
			this.getModel().setValue(SCHEDULING_ORG, RequestContext.get().getOrgId());
			// 如果组织列表中不包含当前创建组织,默认取第一个
		} else {
			// The login organization is not permitted, so the first permitted organization becomes
			// the default. The caller guarantees the list is not empty.
			this.getModel().setValue(SCHEDULING_ORG, orgIds.get(0));
		}
	}

	@Override
	public void click(EventObject e) {
		super.click(e);
	}
	
	/**
	 * 组织变更后，将方案编号字段置为空
	 */
	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);
		String key = e.getProperty().getName();
		// A scheme belongs to an organization, so switching organization clears
		// "scheduling_scheme" to avoid keeping a scheme from another organization.
		if (SCHEDULING_ORG.equals(key)) {
			getModel().setValue("scheduling_scheme", null);
		}
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs e) {
		super.beforeDoOperation(e);
		FormOperate op = (FormOperate) e.getSource();
		String key = op.getOperateKey();
		if ("exec".equals(key)) {
			// The loading mask is hidden in finally, so it goes away even when creating the log or
			// starting the run throws.
			this.getView().showLoading(
					new LocaleString(ResManager.loadKDString("计算准备中，请稍等。",
							"BenchmarkExecPlugin_1", "mmc-mrp-formplugin")));
			try {
				beforeCalculate(e);
			} finally {
				this.getView().hideLoading();
			}
		}
	}

	/**
	 * 创建流程计算标识，再调用标杆料计算接口
	 * 
	 * @param e
	 */
	private void beforeCalculate(BeforeDoOperationEventArgs e) {
		try {
			// 方案编号
			DynamicObject schedulingScheme = (DynamicObject) this.getModel().getValue("scheduling_scheme");
			// 组织
			DynamicObject org = (DynamicObject) this.getModel().getValue(SCHEDULING_ORG);
			// 计划开始日期
			Date planDate = (Date) this.getModel().getValue("plandate");
			// The current form id is recorded on the log as the operation mode key, so the log
			// knows which form started the run.
			String operatmodekey = this.getView().getFormShowParameter().getFormId();
			// 创建计算标识
			DynamicObject caculateLog = BenchMarkHelper.createCaculateLog(schedulingScheme, org, planDate,
					operatmodekey);
			// 执行计算
			execSchedulingScheme(caculateLog.getLong("id"));

		} catch (Exception exception) {
			// Any failure is rethrown unchanged, so the "exec" operation sees the exception.
			throw exception;
		}
	}

	private void execSchedulingScheme(long ctxId) {
		Long evntid;
		DynamicObject org = (DynamicObject) this.getModel().getValue(SCHEDULING_ORG);
		String title = ResManager.loadKDString("标杆料计算", "BenchmarkExecPlugin_2", "mmc-mrp-formplugin");
		// 调用计算接口
		evntid = (Long) DispatchServiceHelper.invokeBizService("mpscmm", "msplan", "IMRPCalcRuntimeService",
				"startCalc", new Object[] { ctxId, null, org.getLong("id"), org.getString("name"),
						this.getView().getFormShowParameter().getFormId(), title, CACULATE_LOG_VIEW });
		// 弹出计算标识流程界面
		showLogForm(evntid);
	}

	private void showLogForm(Long id) {
		// The execution form is closed before the log record opens in a new main tab, in edit
		// status, with the id also passed as custom param "id".
		this.getView().close();
		BillShowParameter formShowParameter = new BillShowParameter();
		formShowParameter.setFormId(CACULATE_LOG_VIEW);
		formShowParameter.setStatus(OperationStatus.EDIT);
		formShowParameter.setPkId(id);
		formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		formShowParameter.setCustomParam("id", id);
		formShowParameter.setCaption(this.getView().getFormShowParameter().getFormName());
		this.getView().showForm(formShowParameter);
	}

}
