/*
 * Backs a report form of MRP adjustment suggestions for one planning run, held in the planno
 * field. Paging and filling of the entryentitys grid are delegated to AdjustEntryGridHelper, and
 * each edit of an adjusted date or cause is written to the stored record at once. The release
 * operations lock the selected suggestion ids through a data mutex and call IAdjustSuggestService.
 * When only some ids can be locked, those ids are kept in the page cache and confirmCallBack
 * reruns the release on them. isHistoryDatas decides whether the run is out of date, switches the
 * edit controls, and is checked before every change.
 */
package kd.mmc.mrp.formplugin.adjust;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.plugin.Plugin;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MessageTypes;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mutex.DataMutex;
import kd.bos.mutex.MutexFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.mmc.mrp.business.helper.AdjustEntryGridHelper;
import kd.mmc.mrp.business.helper.AdjustSuggestHelper;
import kd.mmc.mrp.business.helper.PlanOperatorGroupHelper;

/**
 * 调整建议报表展示插件
 *
 */
public class AdjustSuggestPlugin extends AbstractReportFormPlugin
		implements BeforeF7SelectListener, HyperLinkClickListener {

	/**
	 * Logs the success and error ids of each release and any IOException thrown when a mutex is
	 * closed.
	 */
	private static final Log log = LogFactory.getLog(AdjustSuggestPlugin.class);
	
	/**
	 * Field key for the suggestion id on each grid row; also used as the user id field when
	 * filtering user lists.
	 */
	private static final String ID = "id";
	/**
	 * Operation key for both acquiring and releasing locks; releaseLock frees entries only if this
	 * value matches the one checkisLock used.
	 */
	private static final String EDIT = "EDIT";	
	/**
	 * Page cache key for the JSON list of ids locked in a partial-lock round; releaseDatas writes
	 * it, and getIdSet and confirmCallBack read and remove it.
	 */
	private static final String ADJUSTSUGGESTIDSTR = "AdjustSuggestIdStr";
	/**
	 * Confirm callback ids, one per release operation; confirmCallBack maps each back to its
	 * service method name.
	 */
	private static final String RELEASECONFIRMCALLBACK = "releaseConfirmCallBack";
	private static final String SPECIALMATRELEASECONFIRMCALLBACK = "specialMatReleaseConfirmCallBack";
	private static final String SPECIALMATUPDATECONFIRMCALLBACK = "specialMatUpdateConfirmCallBack";
	
	/**
	 * Routes the planno and schdulers F7 pickers to beforeF7Select, the four paging buttons to
	 * click, and grid hyperlinks to hyperLinkClick.
	 */
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		BasedataEdit planNum = this.getControl("planno");
		planNum.addBeforeF7SelectListener(this);
		BasedataEdit schduler = this.getControl("schdulers");
		schduler.addBeforeF7SelectListener(this);
		this.addClickListeners("head", "front", "back", "atlast");
		
		EntryGrid grid = this.getControl("entryentitys");
		grid.addHyperClickListener(this);
	}

	/**
	 * Preselects the planning run returned by AdjustSuggestHelper.getLastCaculateLog. The grid is
	 * disabled when the current user fails the permission check for the formId custom parameter.
	 * The grid and its operation panel stay hidden until a query runs, and beforeQuery shows them
	 * again.
	 */
	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		long currentId = AdjustSuggestHelper.getLastCaculateLog();
		this.getModel().setValue("planno", currentId);
		
		// 判断当前用户释放权限是否有全部
		RequestContext request = RequestContext.get();
		String formId = this.getView().getFormShowParameter().getCustomParam("formId");

		if (!PermissionServiceHelper.checkPermission(
				Long.valueOf(request.getCurrUserId()), "mrp", formId,
				"4715a0df000000ac")) {
			this.getView().setEnable(Boolean.FALSE, new String[]{"entryentitys"});
		}
		
		this.getView().setVisible(Boolean.FALSE, new String[]{"entryentitys","entryoperatepanel"});
	}

	/**
	 * Never blocks the query, because it always returns true; it is called only so that
	 * isHistoryDatas refreshes the enabled state first.
	 */
	@Override
	public boolean verifyQuery(ReportQueryParam queryParam) {
		isHistoryDatas();
		return true;
	}

	/**
	 * Fills the grid, then checks the permission again, because isHistoryDatas may have re-enabled
	 * entryentitys through setEnableByLog. Finally the grid and panel are shown.
	 */
	@Override
	public void beforeQuery(ReportQueryParam queryParam) {
		// 调整信息和原建议日期以及导致需要调整得原因填充
		AdjustEntryGridHelper.fillDatas(this.getView(), (AbstractFormDataModel)this.getModel());
		
		// 判断当前用户释放权限是否有全部
		RequestContext request = RequestContext.get();
		String formId = this.getView().getFormShowParameter().getCustomParam("formId");

		if (!PermissionServiceHelper.checkPermission(
				Long.valueOf(request.getCurrUserId()), "mrp", formId,
				"4715a0df000000ac")) {
			this.getView().setEnable(Boolean.FALSE, new String[]{"entryentitys"});
		}
		
		this.getView().setVisible(Boolean.TRUE, new String[]{"entryentitys","entryoperatepanel"});
	}

	/**
	 * Dispatches toolbar operations by key. Release, special-material release, special-material
	 * update and import are stopped with a tip when the run is historical. Export and template
	 * download are not checked.
	 */
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		FormOperate operate = (FormOperate) args.getSource();
		String operateKey = operate.getOperateKey();
		LocaleString operateName = operate.getOperateName();
		// The operation name is kept in the page cache because releaseDatas, and its rerun from
		// confirmCallBack in a later request, uses it in message titles.
		this.getPageCache().put("operateName", operateName.getLocaleValue());
		if ("release".equals(operateKey)) {
			if (isHistoryDatas()) {
				this.getView().showTipNotification(ResManager.loadKDString("当前计划运算号已经成为历史数据，不允许进行释放。",
						"AdjustSuggestPlugin_10", "mmc-mrp-formplugin", new Object[0]));
				return;
			}
			// 释放记录
			releaseDatas("releaseData",RELEASECONFIRMCALLBACK);
		} else if ("specialmatrelease".equals(operateKey)) {
			if (isHistoryDatas()) {
				this.getView().showTipNotification(ResManager.loadKDString("当前计划运算号已经成为历史数据，不允许进行专用料库存释放。",
						"AdjustSuggestPlugin_27", "mmc-mrp-formplugin", new Object[0]));
				return;
			}
			releaseDatas("specialMatReleaseData",SPECIALMATRELEASECONFIRMCALLBACK);
		} else if ("specialmatupdate".equals(operateKey)) {
			if (isHistoryDatas()) {
				this.getView().showTipNotification(ResManager.loadKDString("当前计划运算号已经成为历史数据，不允许进行专用料库存调整。",
						"AdjustSuggestPlugin_28", "mmc-mrp-formplugin", new Object[0]));
				return;
			}
			releaseDatas("specialMatUpdateData",SPECIALMATUPDATECONFIRMCALLBACK);
		} else if ("export".equals(operateKey)) {
			doExportData();
		} else if ("import".equals(operateKey)) {
			if (isHistoryDatas()) {
				this.getView().showTipNotification(ResManager.loadKDString("当前计划运算号已经成为历史数据，不允许进行导入。",
						"AdjustSuggestPlugin_9", "mmc-mrp-formplugin", new Object[0]));
				return;
			}
			doImportData();
		} else if ("import_model".equals(operateKey)) {
			// 下载导入模板，以模板标记打开导出界面
			getPageCache().put("model", "true");
			doExportData();
		}
	}

	/**
	 * Narrows the F7 lists. planno hides runs whose clearstatus is 'B' and runs with the
	 * mrp_simulation mode, without filtering by organisation. schdulers offers only the user ids
	 * returned by PlanOperatorGroupHelper.getOperatorUserByGroup.
	 */
	@Override
	public void beforeF7Select(BeforeF7SelectEvent evt) {
		String name = evt.getProperty().getName();
		if ("planno".equals(name)) {
			ListShowParameter parameter = (ListShowParameter) evt.getFormShowParameter();
			parameter.setShowApproved(false);//设置弹出页面不显示审批流面板
			parameter.setShowUsed(false);
			parameter.setUseOrgId(0L);//设置弹出页面不进行权限企业的过滤
			parameter.setIsolationOrg(false);  // 去除页面注册中默认勾选隔离组织
			QFilter filter = new QFilter("clearstatus", "!=", 'B');
			parameter.getListFilterParameter().getQFilters().add(filter);
			parameter.getListFilterParameter().getQFilters().add(new QFilter("operatmodekey", "!=", "mrp_simulation")); 
		} else if ("schdulers".equals(name)) {
			Set<Long> set = PlanOperatorGroupHelper.getOperatorUserByGroup();
			ListShowParameter formShowParameter = (ListShowParameter) evt.getFormShowParameter();
			QFilter filter = new QFilter(ID, "in", set);
			formShowParameter.getListFilterParameter().getQFilters().add(filter);
		}
	}

	/**
	 * Handles each entry of the change set in turn. A return in any branch skips the remaining
	 * entries. The date and cause branches are blocked on historical runs, so their edits are
	 * neither validated nor saved.
	 */
	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);
		String key = e.getProperty().getName();
		ChangeData[] changeDatas = e.getChangeSet();
		for (int i = 0; i < changeDatas.length; i++) {
			ChangeData changeData = changeDatas[i];
			// 行索引
			int rowIndex = changeData.getRowIndex();

			if ("adjustdate".equals(key)) {
				if (isHistoryDatas()) {
					this.getView().showTipNotification(ResManager.loadKDString("当前计划运算号已经成为历史数据，本次修改不会保存。",
							"AdjustSuggestPlugin_8", "mmc-mrp-formplugin", new Object[0]));
					return;
				}
				
				// 定义调整后的日期
				Date adjustDate = null;
				if (this.getModel().getValue("adjustdate", rowIndex) != null) {
					// Both dates are cut to yyyy-MM-dd before comparing, so only the day counts.
					// For example, an adjusted date of today at any time is not treated as past.
					adjustDate = AdjustSuggestHelper.getFormDate((Date) this.getModel().getValue("adjustdate", rowIndex), "yyyy-MM-dd");
				}
				
				// 定义调整前的日期
				Date originDate = null;
				if (this.getModel().getValue("origindate", rowIndex) != null) {
					originDate = AdjustSuggestHelper.getFormDate((Date) this.getModel().getValue("origindate", rowIndex), "yyyy-MM-dd");
				}
				
				// 当前日期
				Date current = AdjustSuggestHelper.getFormDate(new Date(), "yyyy-MM-dd");
				
				// 调整日期不能小于当前日期,没有时间概念
				if (adjustDate != null && adjustDate.compareTo(current) < 0) {
					// 将调整后的日期置空
					this.getModel().setValue("adjustdate", null , rowIndex);
					// Clearing the cell rejects the value. Nothing is saved in this pass, because
					// updateCurrentData is not reached.
					this.getView().showTipNotification(ResManager.loadKDString("调整可用日期不能小于当前日期。",
							"AdjustSuggestPlugin_1", "mmc-mrp-formplugin", new Object[0]));
					return;
				}
				
				// 调整日期（不含时间）不能等于原始日期(不含时间)
				if (originDate != null && adjustDate != null && originDate.compareTo(adjustDate)  == 0) {
					// 将调整后的日期置空
					this.getModel().setValue("adjustdate", null, rowIndex);
					// An adjusted day equal to the original available day is rejected, since it
					// would not change the suggestion.
					this.getView().showTipNotification(ResManager.loadKDString("调整可用日期不能等于原可用日期。",
							"AdjustSuggestPlugin_2", "mmc-mrp-formplugin", new Object[0]));
					return;
				}
				// 更新当前数据的调整状态和调整日期
				updateCurrentData(rowIndex, adjustDate , originDate);
			} else if ("adjustcause".equals(key)) {//调整原因
				if (isHistoryDatas()) {
					this.getView().showTipNotification(ResManager.loadKDString("当前计划运算号已经成为历史数据，本次修改不会保存。",
							"AdjustSuggestPlugin_8", "mmc-mrp-formplugin", new Object[0]));
					return;
				}
				
				// 获取当前填写的数据
				String reason = "";
				if (this.getModel().getValue("adjustcause", rowIndex) != null) {
					reason = (String) this.getModel().getValue("adjustcause", rowIndex);
				}
				
				// 更新调整信息原因
				updateCurrentReason(rowIndex,reason);
			}else if("pageindex".equals(key)) {
				// Jumps to the page number just entered; the helper reloads the grid rows for it.
				AdjustEntryGridHelper.toPageIndex(this.getView(),(AbstractFormDataModel) this.getModel(),(Integer)  this.getModel().getValue("pageindex")) ;
			} else if ("pagesize".equals(key)) {
				if(changeData.getNewValue() != null) {
					// The page size arrives as a String and is parsed here. A null new value, as
					// when the selection is cleared, leaves the paging unchanged.
					int pagesize = Integer.parseInt((String)changeData.getNewValue());
					AdjustEntryGridHelper.toPageSize(this.getView(),(AbstractFormDataModel) this.getModel(), pagesize);
				}
			} else if ("planno".equals(key)) {
				// Choosing another run updates the enabled state before the grid is refilled;
				// clearing the run does neither.
				if(this.getModel().getValue("planno") != null) {
					isHistoryDatas();
					AdjustEntryGridHelper.fillDatas(this.getView(), (AbstractFormDataModel)this.getModel());
				}
			}
		}
	}
	
	/**
	 * 判断当前运算日志是否已经失效
	 */
	private boolean isHistoryDatas() {
		// 运算日志有值时使用运算日志判断
		if (this.getModel().getValue("planno") != null) {
			// Returns true, disabling the controls, when the page cache holds isShowHistory or
			// when the selected run differs from what getLastCaculateLog returns for it. With no
			// run selected, the isshowhistory field decides. Every path also sets the enabled
			// state, so calling this check refreshes the UI as a side effect.
			DynamicObject currentLog = (DynamicObject)this.getModel().getValue("planno");
			long currentId = currentLog.getLong("id");
			// 页面缓存标记为查看历史记录时按历史数据处理
			if (this.getPageCache().get("isShowHistory") != null) {
				this.setEnableByLog(Boolean.FALSE);
				return true;
			}
			long lastId = AdjustSuggestHelper.getLastCaculateLog(currentId);
			if (currentId != lastId) {
				this.setEnableByLog(Boolean.FALSE);
				return true;
			}
			this.setEnableByLog(Boolean.TRUE);
			return false;
		}
		
		// 运算日志没有值时，使用是否显示历史记录判断
		if (getModel().getValue("isshowhistory") != null) {
			boolean isHistory = (boolean) getModel().getValue("isshowhistory");
			if (isHistory) {
				this.setEnableByLog(Boolean.FALSE);
				return true;
			}
		}
		this.setEnableByLog(Boolean.TRUE);
		return false;
	}

	/**
	 * Turns the import and release buttons and the grid on or off together; only isHistoryDatas
	 * calls it.
	 */
	private void setEnableByLog(Boolean flag) {
		this.getView().setEnable(flag, new String[]{"import","release","entryentitys"});
	}

	/**
	 * Loads the stored row with only the listed fields, sets the date and, through loadDealInfo,
	 * the dealer. It then computes the status and writes it to both the record and the grid, so
	 * the display matches storage without a form save. A null date gives '0', a later day than the
	 * original (or any day when there is no original) gives '1', and any other day gives '2'. For
	 * example, original day 10 with adjusted day 15 gives '1'; adjusted day 8, if not in the past,
	 * gives '2'.
	 */
	private void updateCurrentData(int rowIndex, Date adjustDate,Date originDate) {
		// 加载当前行数据
		DynamicObject adjust = AdjustSuggestHelper.loadSingelBillData(this.getModel(), rowIndex, "adjustdate, adjustsuggest, dealer, dealdate");		
		
		// 填充数据
		adjust.set("adjustdate", adjustDate);
		
		// 如果处理人为空，则获取当前用户填充处理人和处理日期
		AdjustSuggestHelper.loadDealInfo(this.getModel(), rowIndex, adjust);
		
		// 判断调整状态
		if (adjustDate == null) { // 调整可用日期是否有值
			adjust.set("adjustsuggest", '0');
			this.getModel().setValue("adjustsuggest", '0', rowIndex);
		} else if (originDate == null || adjustDate.compareTo(originDate) > 0) {
			adjust.set("adjustsuggest", '1');
			this.getModel().setValue("adjustsuggest", '1', rowIndex);
		} else {
			adjust.set("adjustsuggest", '2');
			this.getModel().setValue("adjustsuggest", '2', rowIndex);
		}

		// 更新数据
		SaveServiceHelper.update(adjust);
	}
	
	/**
	 * Saves the cause on the stored row at once, as updateCurrentData does for dates, filling the
	 * dealer only through loadDealInfo.
	 */
	private void updateCurrentReason(int rowIndex, String reason) {
		// 加载当前行数据
		DynamicObject adjust = AdjustSuggestHelper.loadSingelBillData(this.getModel(), rowIndex, "adjustcause, dealer, dealdate");

		// 填充数据
		adjust.set("adjustcause", reason);
		
		// 如果处理人为空，则获取当前用户填充处理人和处理日期
		AdjustSuggestHelper.loadDealInfo(this.getModel(), rowIndex, adjust);
		
		// 更新数据
		SaveServiceHelper.update(adjust);
	}
	
	/**
	 * Ids cached by a confirmed partial-lock round take precedence over the grid selection. The
	 * cache entry is removed on read, so the next fresh operation falls back to the selected rows.
	 * Selected rows with a null id are skipped, and the Set drops duplicate ids.
	 */
	private Set<Long> getIdSet(int[] selectRows) {
		// 保证id不重复,这里使用set
		Set<Long> idSet = new HashSet<>();
		// 判断是否确认以后继续释放
		String adjustsuggestidstr = this.getPageCache().get(ADJUSTSUGGESTIDSTR);
		if (adjustsuggestidstr != null) { // idstr不为空
			@SuppressWarnings("unchecked")
			List<Long> fromJsonStringToList = (List<Long>) SerializationUtils
					.fromJsonString(adjustsuggestidstr, List.class);
			idSet = new HashSet<>(fromJsonStringToList);
			// 从pageCache中移除
			this.getPageCache().remove(ADJUSTSUGGESTIDSTR);
		} else { // idstr为空，根据选中的行追加
			for (int i = 0; i < selectRows.length; i++) {
				int rowIndex = selectRows[i];
				if (this.getModel().getValue(ID, rowIndex) != null) {
					idSet.add((Long) this.getModel().getValue(ID, rowIndex));
				}
			}
		}
		return idSet;
	}

	/**
	 * 释放专用料/常用料库存
	 * 
	 * @param releaseDataMethodName 释放数据服务调用方法名
	 * @param releaseconfirmcallback 确认框回调标识
	 */
	private void releaseDatas(String releaseDataMethodName,String releaseconfirmcallback) {
		// Has three outcomes. If every id is locked by others, only the lock messages are shown.
		// If some ids are locked by others, the acquired ids are cached and the user is asked
		// whether to continue. If no id is locked by others, the named service method runs on the
		// locked ids. The check for an empty selection happens before any lock is taken.
		EntryGrid entryGrid = this.getView().getControl("entryentitys");
		if (entryGrid.getSelectRows().length == 0) {
			this.getView().showTipNotification(ResManager.loadKDString("请至少选中一条调整建议数据。",
					"AdjustSuggestPlugin_3", "mmc-mrp-formplugin", new Object[0]));
			return;
		}
		int[] selectRows = entryGrid.getSelectRows();
		Set<Long> idSet = getIdSet(selectRows);
		// 执行锁定数据操作
		List<Map<String, Object>> datas = new ArrayList<>(idSet.size());
		for (Long id : idSet) {
			Map<String, Object> mutexRequire = new HashMap<>();
			// 仿单据，对调整建议数据加锁
			mutexRequire.put("dataObjId", id.toString());
			mutexRequire.put("groupId", "mrp");
			mutexRequire.put("entityKey", "mrp_adjustsuggest");
			mutexRequire.put("operationKey", EDIT);
			mutexRequire.put("isStrict", true);
			datas.add(mutexRequire);
		}

		List<Long> asIds = new ArrayList<>(idSet.size());
		StringBuilder message = new StringBuilder();
		// 获取被锁的调整带回数据
		checkisLock(selectRows, datas, asIds, message);
		
		String operateName = this.getPageCache().get("operateName");
		// 没有成功加锁的数据为0，且存在锁定数据，则直接退出操作
		if (asIds.size() == 0 && message.length() > 0) {
			this.getView().showMessage(String.format(ResManager.loadKDString("%s结果", "AdjustSuggestPlugin_7",
					"mmc-mrp-formplugin", new Object[0]),operateName), message.toString(), MessageTypes.Default);
			return;
		}
		
		// 成功加锁的数据不为0，且存在锁定数据
		if (asIds.size() > 0 && message.length() > 0) {
			// 获取待处理数据idString
			String asIdStr = SerializationUtils.toJsonString(asIds);
			// 将可以处理的数据idString缓存
			this.getPageCache().put("AdjustSuggestIdStr", asIdStr);
			this.getView().showConfirm(String.format(ResManager.loadKDString("存在%1$s条数据正在进行%2$s操作，是否继续%3$s其他数据?",
					"AdjustSuggestPlugin_20", "mmc-mrp-formplugin", new Object[0]),(idSet.size() - asIds.size()),operateName,operateName), 
					MessageBoxOptions.YesNo, new ConfirmCallBackListener(releaseconfirmcallback, this));
			return;
		}
		
		// 没有锁定数据，直接处理
		try {
			Map<String, Object> result = (Map<String, Object>) DispatchServiceHelper.invokeBizService("mmc", "mrp", "IAdjustSuggestService", releaseDataMethodName, new Object[] {asIds});
			Map<Long, String> errorMap = (Map<Long, String>) result.get("error");
			@SuppressWarnings("unchecked")
			List<Long> successIds = (List<Long>) result.get("success");
			// Adds a success line for each released row and marks it in the grid; error lines come
			// from the service messages.
			showInfo(selectRows, errorMap, successIds, message);
			log.info("释放数据成功为：" + successIds);
			log.info("释放数据错误为：" + errorMap.keySet());
		} finally {
			// 解锁，服务失败时也解锁
			releaseLock(asIds);
		}
		
		if (message.length() > 0) {
			this.getView().showMessage(String.format(ResManager.loadKDString("%s结果", "AdjustSuggestPlugin_7",
					"mmc-mrp-formplugin", new Object[0]),operateName), message.toString(), MessageTypes.Default);
		}
	}

	/**
	 * 数据解锁
	 * 
	 * @param asIds
	 *            数据主键
	 */
	private void releaseLock(List<Long> asIds) {
		// Rebuilds the lock descriptors from the ids, releases them in one batch, and closes the
		// mutex in finally. A failure to close is logged, not thrown.
		List<Map<String, Object>> datas = new ArrayList<>(asIds.size());
		for (Long id : asIds) {
			Map<String, Object> mutexRequire = new HashMap<>();
			// 仿单据，对调整建议数据解锁
			mutexRequire.put("dataObjId", id.toString());
			mutexRequire.put("groupId", "mrp");
			mutexRequire.put("entityKey", "mrp_adjustsuggest");
			mutexRequire.put("operationKey", EDIT);
			mutexRequire.put("isStrict", true);
			datas.add(mutexRequire);
		}

		DataMutex mutex = MutexFactory.createDataMutex();
		try {
			// 执行解锁数据操作
			mutex.batchRelease(datas);
		} finally {
			try {
				mutex.close();
			} catch (IOException e) {
				log.error(e);
			}
		}
	}

	/**
	 * Each branch first releases the locks left from the partial round, because they were taken in
	 * the earlier request. On No, the cached ids are dropped. On Yes, releaseDatas reruns, and
	 * getIdSet reads and removes the cache, so the same ids are locked again and processed.
	 */
	public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
		if(RELEASECONFIRMCALLBACK.equals(messageBoxClosedEvent.getCallBackId())) {
			// 加锁成功的数据，无论点击是或者否，都要进行解锁
			String adjustsuggestidstr = this.getPageCache().get(ADJUSTSUGGESTIDSTR);
			if (adjustsuggestidstr != null) {
				@SuppressWarnings("unchecked")
				List<Long> ids = (List<Long>) SerializationUtils.fromJsonString(adjustsuggestidstr, List.class);
				// 释放锁
				releaseLock(ids);
			}
			
			if (messageBoxClosedEvent.getResult() == MessageBoxResult.No) {
				this.getPageCache().remove(ADJUSTSUGGESTIDSTR);
				return;
			}
			//点击是以后继续调用释放方法
			releaseDatas("releaseData",RELEASECONFIRMCALLBACK);
		} else if(SPECIALMATRELEASECONFIRMCALLBACK.equals(messageBoxClosedEvent.getCallBackId())) {
			// 加锁成功的数据，无论点击是或者否，都要进行解锁
			String adjustsuggestidstr = this.getPageCache().get(ADJUSTSUGGESTIDSTR);
			if (adjustsuggestidstr != null) {
				@SuppressWarnings("unchecked")
				List<Long> ids = (List<Long>) SerializationUtils.fromJsonString(adjustsuggestidstr, List.class);
				// 释放锁
				releaseLock(ids);
			}
			
			if (messageBoxClosedEvent.getResult() == MessageBoxResult.No) {
				this.getPageCache().remove(ADJUSTSUGGESTIDSTR);
				return;
			}
			//点击是以后继续调用释放方法
			releaseDatas("specialMatReleaseData",SPECIALMATRELEASECONFIRMCALLBACK);
		} else if(SPECIALMATUPDATECONFIRMCALLBACK.equals(messageBoxClosedEvent.getCallBackId())) {
			// 加锁成功的数据，无论点击是或者否，都要进行解锁
			String adjustsuggestidstr = this.getPageCache().get(ADJUSTSUGGESTIDSTR);
			if (adjustsuggestidstr != null) {
				@SuppressWarnings("unchecked")
				List<Long> ids = (List<Long>) SerializationUtils.fromJsonString(adjustsuggestidstr, List.class);
				// 释放锁
				releaseLock(ids);
			}
			
			if (messageBoxClosedEvent.getResult() == MessageBoxResult.No) {
				this.getPageCache().remove(ADJUSTSUGGESTIDSTR);
				return;
			}
			//点击是以后继续调用释放方法
			releaseDatas("specialMatUpdateData",SPECIALMATUPDATECONFIRMCALLBACK);
		}
	}

	/**
	 * Acquires all locks in one batch call; the map maps each id string to whether its lock was
	 * obtained. For each id not obtained, the holder's userid is read from the lock info and the
	 * user's name is loaded from the bos_usergroup_user cache. An id whose holder is not found
	 * gets no message, so it is neither processed nor reported. showInfo is given an empty success
	 * list, so only error lines are appended.
	 */
	private void checkisLock(int[] selectRows, List<Map<String, Object>> datas, List<Long> asIds,
			StringBuilder message) {
		DataMutex mutex = MutexFactory.createDataMutex();
		try {
			// 执行锁定数据操作
			Map<String, Boolean> batchrequire = mutex.batchrequire(datas);
			Map<Long, Long> asIdUserIdMap = new HashMap<>(batchrequire.size());
			for (Map.Entry<String, Boolean> require : batchrequire.entrySet()) {
				String asIdStr = require.getKey();
				Boolean isRequire = require.getValue();
				Long asId = Long.valueOf(asIdStr);
				if (isRequire) {
					// Only ids locked here are added to asIds, the ids the service receives and
					// that releaseLock frees.
					asIds.add(Long.valueOf(asIdStr));
				} else {
					// 获取锁数据人员信息
					Map<String, String> map = mutex.getLockInfo(asIdStr, "mrp", "mrp_adjustsuggest");
					String userIdStr = map.get("userid");
					// The holder's userid is a numeric string; it is parsed so it can be matched
					// against the user ids of the loaded users.
					Long userId = Long.valueOf(userIdStr);
					asIdUserIdMap.put(asId, userId);
				}
			}

			// 获取锁用户信息，缓存调用
			QFilter filter = new QFilter(ID, "in", asIdUserIdMap.values());
			Map<Object, DynamicObject> users = BusinessDataServiceHelper.loadFromCache("bos_usergroup_user", "id,name", new QFilter[] { filter });
			Map<Long, String> errorMap = new HashMap<>(asIdUserIdMap.size());
			for (Map.Entry<Long, Long> asIdUserIdEntry : asIdUserIdMap.entrySet()) {
				Long asId = asIdUserIdEntry.getKey();
				Long userId = asIdUserIdEntry.getValue();
				DynamicObject user = users.get(userId);
				if (user == null) {
					continue;
				}

				String error = String.format(ResManager.loadKDString("%s正在编辑该记录，请稍后再试或者联系管理员。",
						"AdjustSuggestPlugin_19", "mmc-mrp-formplugin", new Object[0]), user.getString("name"));
				errorMap.put(asId, error);
			}
			List<Long> successIds = new ArrayList<>(0);
			showInfo(selectRows, errorMap, successIds, message);
		} finally {
			try {
				mutex.close();
			} catch (IOException e) {
				log.error(e);
			}
		}
	}

	/**
	 * Walks the selected rows in selection order and reports each by a 1-based row number. For
	 * example, row index 0 is shown as row 1. An error for an id takes precedence over success. A
	 * success sets releasestatus, releases = '1', the current user as dealer, and the current time
	 * as deal date on the grid row. Rows with a null id produce no line.
	 */
	private void showInfo(int[] selectRows, Map<Long, String> errorMap, List<Long> successIds, StringBuilder message) {
		for (int i = 0; i < selectRows.length; i++) {
			int rowIndex = selectRows[i];
			// 第几行（用户界面显示使用，不从0开始）
			int realSeq = rowIndex + 1;
			if (this.getModel().getValue(ID, rowIndex) != null) {
				Long id = (Long) this.getModel().getValue(ID, rowIndex);
				if (errorMap.containsKey(id)) {
					String messageStr = errorMap.get(id);
					message.append(String.format(ResManager.loadKDString("第%1$s行失败,失败信息为%2$s。", "AdjustSuggestPlugin_24", "mmc-mrp-formplugin", new Object[0]),
							realSeq, messageStr));
					message.append('\n');
				} else if (successIds.contains(id)) {
					message.append(ResManager.loadKDString("第", "AdjustSuggestPlugin_4",
							"mmc-mrp-formplugin", new Object[0])).append(realSeq)
							.append(ResManager.loadKDString("行数据释放成功。", "AdjustSuggestPlugin_6",
									"mmc-mrp-formplugin", new Object[0]))
							.append('\n');
					// 设置释放标志
					this.getModel().setValue("releasestatus", Boolean.TRUE, rowIndex);
					this.getModel().setValue("releases", '1', rowIndex);
					this.getModel().setValue("dealer", RequestContext.get().getCurrUserId(), rowIndex);
					this.getModel().setValue("dealdate", new Date(), rowIndex);
				}
			}
		}
	}

	/**
	 * 导出调整建议
	 */
	private void doExportData() {
		// Opens the mrp_adjustexport form as a modal, with AdjustSuggestExportPlugin attached and
		// the report's entity id passed on. An empty grid stops with a tip before the template
		// flag is read.
		DynamicObjectCollection entryEntity = getModel().getEntryEntity("entryentitys");
		if (entryEntity.isEmpty()) {
			getView().showTipNotification(
					ResManager.loadKDString("无数据可导出。", "AdjustSuggestPlugin_26", "mmc-mrp-formplugin", new Object[0]));
			return;
		}
		
		Map<String, Object> para = new HashMap<>();
		para.put("formId", "mrp_adjustexport");
		FormShowParameter showParameter = FormShowParameter.createFormShowParameter(para);

		Plugin plugin = new Plugin();
		plugin.setClassName("kd.mmc.mrp.formplugin.adjust.AdjustSuggestExportPlugin");
		plugin.setEnabled(true);

		// 如果是下载模板的话，需要将其标记上
		if (getPageCache().get("model") != null) {
			showParameter.setCustomParam("model", "true");
			// The flag is removed after use so that a later plain export does not open in template
			// mode.
			getPageCache().remove("model");
		}
		
		showParameter.setCustomParam("entityId", getView().getEntityId());
		
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		showParameter.setCaption(ResManager.loadKDString("调整建议导出", "AdjustSuggestPlugin_16",
				"mmc-mrp-formplugin", new Object[0]));

		showParameter.getFormConfig().getPlugins().add(plugin);
		getView().showForm(showParameter);
	}

	/**
	 * 导入调整建议
	 */
	private void doImportData() {
		// Opens the mrp_adjustimport modal with the selected run id, passing 0 when no run is
		// chosen. AdjustSuggestImportPlugin is attached, and the close callback lets
		// closedCallBack refill the grid afterwards.
		Map<String, Object> para = new HashMap<>();
		para.put("formId", "mrp_adjustimport");
		FormShowParameter showParameter = FormShowParameter.createFormShowParameter(para);
		
		long caculateLogId = 0L;
		if (getModel().getValue("planno") != null) {
			DynamicObject caculateLogDyn = (DynamicObject) getModel().getValue("planno");
			caculateLogId = caculateLogDyn.getLong("id");
		}
		
		showParameter.setCustomParam("caculatelogid", caculateLogId);
		Plugin plugin = new Plugin();
		plugin.setClassName("kd.mmc.mrp.formplugin.adjust.AdjustSuggestImportPlugin");
		plugin.setEnabled(true);

		showParameter.getFormConfig().getPlugins().add(plugin);
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		showParameter.setCloseCallBack(new CloseCallBack(this, "closecallback_import"));
		showParameter.setCaption(ResManager.loadKDString("调整建议导入", "AdjustSuggestPlugin_17",
				"mmc-mrp-formplugin", new Object[0]));

		getView().showForm(showParameter);
	}

	/**
	 * Refills the grid whenever the import dialog closes, whatever the outcome inside it.
	 */
	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		super.closedCallBack(closedCallBackEvent);
		if ("closecallback_import".equals(closedCallBackEvent.getActionId())) {
			// 导入模式下来，分录需要重新填充
			AdjustEntryGridHelper.fillDatas(this.getView(), (AbstractFormDataModel) this.getModel());
		}
	}
	
	/**
	 * Moves between grid pages. The back and last buttons need the total count stored in the page
	 * cache under count_cache, and do nothing while that entry is absent.
	 */
	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control source = (Control) evt.getSource();
		String btnKey = source.getKey();
		IDataModel model = this.getModel();
		switch(btnKey) {
		case "head":
			AdjustEntryGridHelper.atFirst(model);
			break;
		case "front":
			AdjustEntryGridHelper.toFront(model);
			break;
		case "back":
			if (getPageCache().get("count_cache") != null) {
				AdjustEntryGridHelper.toBack(model,Integer.parseInt(getPageCache().get("count_cache")));
			}
			break;
		case "atlast":
			if (getPageCache().get("count_cache") != null) {
				AdjustEntryGridHelper.toLast(model,Integer.parseInt(getPageCache().get("count_cache")));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Only the billno column is handled. It checks that the row and its billtype still exist, then
	 * reads the entity's metadata to choose billno or number as the lookup field. It queries the
	 * first matching record id and opens that bill read-only. If neither field exists, nothing
	 * opens. If no record matches, billId stays 0 and the page is still opened with it.
	 */
	@Override
	public void hyperLinkClick(HyperLinkClickEvent hyperLinkClickEvent) {
		// 获取哪一列超链接被点击
		String fieldName = hyperLinkClickEvent.getFieldName();
		int currentRowIndex = hyperLinkClickEvent.getRowIndex();
		switch(fieldName) {
		case "billno":
			// 获取当前分录数据
			DynamicObject entryObj = getModel().getEntryRowEntity("entryentitys", currentRowIndex);
			if(!checkEntryRowIsNotNull(entryObj, currentRowIndex) || !checkEntityIsNotNull(entryObj, currentRowIndex)) {
				return;
			}
			// 当前数据对应实体
			DynamicObject entity = entryObj.getDynamicObject("billtype");
			String entityNumber = entity.getString("number");
			// 判断对应实体上是否有【数据编码】或者【单据编号】字段
            MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType(entityNumber);
            String billNo = entryObj.getString("billno");
            String queryField = "";
            if (mainEntityType.findProperty("billno") != null) {
            	queryField = "billno";
            } else if (mainEntityType.findProperty("number") != null) {
            	queryField = "number";
            }
            // 字段不为空时认为找到了数据编码或者单据编号
            if (StringUtils.isNotBlank(queryField)) {
            	Long billId = 0L;
            	QFilter billFilter = new QFilter(queryField, "=", billNo);
            	// try-with-resources closes the DataSet; only its first row is used when several
            	// records share the number.
            	try (DataSet dataSet = QueryServiceHelper.queryDataSet("AdjustSuggestPlugin", entityNumber,
    					"id", new QFilter[] { billFilter }, null)) {
            		if (dataSet.hasNext()) {
            			Row row = dataSet.next();
            			billId = row.getLong("id");
    				}
            	}
            	openBillInfoShowPage(entityNumber, billId);
            }
			break;
		default:
			break;
		}
	}
	
	/**
	 * 判断调整建议数据是否还存在（未被调整、删除）
	 * 
	 * @param entryObj 根据行索引进入该方法获取的行数据
	 * @param currentRowIndex 当前行索引位置
	 */
	public boolean checkEntryRowIsNotNull(DynamicObject entryObj, int currentRowIndex) {
		// 判断当前行建议数据是否还存在
		if(entryObj == null) {
			// 当前行+1
			int currentRow = currentRowIndex + 1;
			// The row number is shown 1-based; for example, index 2 is reported as row 3.
			String message = String.format(ResManager.loadKDString("第%s行调整建议数据被调整或者删除，请刷新界面后重试。",
					"AdjustSuggestPlugin_25", "mmc-mrp-formplugin", new Object[0]), currentRow);
			getView().showMessage(message);
			return false;
		}
		return true;
	}
	
	/**
	 * 判断调整建议数据实体是否存在
	 * 
	 * @param entryObj 根据行索引进入该方法获取的行数据
	 * @param currentRowIndex 当前行索引位置
	 */
	public boolean checkEntityIsNotNull(DynamicObject entryObj, int currentRowIndex) {
		// 判断建议数据实体类型是否存在
		if(entryObj == null || entryObj.get("billtype") == null) {
			// Also guards a null row, so it can be called without checkEntryRowIsNotNull;
			// hyperLinkClick calls both in turn.
			int currentRow = currentRowIndex + 1;
			String message = String.format(ResManager.loadKDString("第%s行调整建议数据供应单据实体为空，无法通过超链接进入数据编辑界面。",
					"AdjustSuggestPlugin_23", "mmc-mrp-formplugin", new Object[0]), currentRow);
			getView().showMessage(message);
			return false;
		}
		return true;
	}

	/**
	 * 打开单据显示页面
	 * 
	 * @param billNumber 单据模型
	 * @param billId 单据Id
	 */
	private void openBillInfoShowPage(String billNumber, Long billId) {
		// Opens the bill read-only in a new main tab, identified by entity number and primary key.
		BillShowParameter showParameter = new BillShowParameter();
		showParameter.setFormId(billNumber);
		showParameter.setPkId(billId);
		showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		showParameter.setStatus(OperationStatus.VIEW);
		getView().showForm(showParameter);
	}
}
