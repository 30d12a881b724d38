/*
 * Controls how the plan order edit form looks for the current bill. Before data binds, the form is
 * locked and its action buttons hidden when billstatus is "E". Either the planprogram field or the
 * mpsplanprogram field is shown, depending on whether the billtype id equals the fixed MPS id. For
 * MPS orders, mpsplanprogram is filled with the number of the mps_planprogram record whose id is
 * stored in planprogram_id. After a successful invalid operation the lock is applied again, and
 * the expandbom operation passes the data entity to the BOM helper.
 */
package kd.mmc.mrp.formplugin.planexecute;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.mmc.mrp.common.util.ControlUtil;
import kd.mpscmm.msplan.mrp.business.helper.PlanOrderBomHelper;

/**
 * 计划订单编辑界面表单插件
 */
public class PlanOrderEditPlugin extends AbstractFormPlugin {

	private static final String OP_INVALID = "invalid";
	private static final String BILL_STATUS_INVALID = "E";
	private static final long MPS_PLAN_ORDER_BILLTYPE_ID = 2402367574601082880L;
	private static final String PLANPROGRAM = "planprogram";
	private static final String MPS_PLANPROGRAM = "mps_planprogram";
	private static final String MPS_PLANPROGRAM_FIELD = "mpsplanprogram";

	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		this.setLockAndVisibleIfInvalid();
		this.togglePlanProgramVisibility();
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);

		String operateKey = args.getOperateKey();
		OperationResult operationResult = args.getOperationResult();

		// Only a successful invalid re-runs the check, so the form picks up the status the
		// operation left without a reload; a failed one leaves the form as it was.
		if (OP_INVALID.equals(operateKey) && operationResult.isSuccess()) {
			this.setLockAndVisibleIfInvalid();

        } else if ("expandbom".equals(operateKey)) {
            // 展开BOM
            PlanOrderBomHelper.getBOMAndBOMExpansion(this.getModel().getDataEntity());
		}
	}

	/**
	 * 计划方案：根据单据类型显示不同字段
	 * 非 MPS 计划订单：显示计划方案
	 * MPS 计划订单：显示 MPS计划方案
	 */
	private void togglePlanProgramVisibility() {
		boolean isMps = this.isMpsPlanOrder();
		this.getView().setVisible(!isMps, PLANPROGRAM);
		this.getView().setVisible(isMps, MPS_PLANPROGRAM_FIELD);

		if (isMps) {
			this.loadAndSetMpsPlanProgramNumber();
		}
	}

	/**
	 * 加载并设置 MPS 计划方案的编号
	 */
	private void loadAndSetMpsPlanProgramNumber() {
		DynamicObject data = this.getModel().getDataEntity();
		long planProgramId = data.getLong("planprogram_id");
		// Zero or less means no plan program is set, so no query is made and the field stays as
		// bound.
		if (planProgramId <= 0) {
			return;
		}

		DynamicObject planProgram = QueryServiceHelper.queryOne(
				MPS_PLANPROGRAM,
				"id,number",
				new QFilter[] { new QFilter("id", "=", planProgramId) }
		);

		if (planProgram != null) {
			String number = planProgram.getString("number");
			if (StringUtils.isNotBlank(number)) {
				ControlUtil.setOldValue(this.getView(), this.getModel(), data, MPS_PLANPROGRAM_FIELD, number);
			}
		}
	}

	/**
	 * 判断当前计划订单是否为 MPS 计划订单（ID = 2402367574601082880）
	 */
	private boolean isMpsPlanOrder() {
		Object billtypeVal = this.getModel().getValue("billtype");

		Long billtypeId = null;
		// The billtype value can come back as the base-data object or as a bare id, and both are
		// reduced to a Long. Any other type, including null, makes the order count as non-MPS.
		if (billtypeVal instanceof DynamicObject) {
			billtypeId = ((DynamicObject) billtypeVal).getLong("id");
		} else if (billtypeVal instanceof Long) {
			billtypeId = (Long) billtypeVal;
		}

		return billtypeId != null && billtypeId == MPS_PLAN_ORDER_BILLTYPE_ID;
	}

	/**
	 * 如果单据已作废：
	 * - 锁定整个界面的编辑（contentpanelflex）
	 * - 隐藏操作按钮
	 */
	private void setLockAndVisibleIfInvalid() {
		String billStatus = (String) this.getModel().getValue("billstatus");
		boolean isInvalid = BILL_STATUS_INVALID.equals(billStatus);

		// Both calls pass the negated flag, so a status other than "E" re-enables the panel and
		// shows the buttons again rather than only ever locking.
		this.getView().setEnable(!isInvalid, "contentpanelflex");

		this.getView().setVisible(!isInvalid,
				"bar_del",
				"bar_save",
				"bar_modify",
				"bar_submit",
				"bar_audit",
				"bar_submitandnew",
				"bar_invalid",
				"bardealbiz"
		);
	}
}
