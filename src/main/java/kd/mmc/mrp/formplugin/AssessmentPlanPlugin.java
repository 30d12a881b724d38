/*
 * Form plugin that starts a material-supply assessment run from a chosen material plan and master
 * organization, then opens the resulting run log. On a new form, afterCreateNewData picks a
 * default org from the user's permissions, then overrides it and the plan with ids kept in the
 * session cache by the last run. beforeF7Select narrows the plan, org and plan-scope pickers.
 * Starting the calculation goes beforeDoOperation, beforeCalculate, execGlobalPlan, then either
 * runMRP4Global directly or a Yes/No confirm whose callback runs it. The log number travels
 * between those steps in the page cache.
 */
package kd.mmc.mrp.formplugin;

import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.extplugin.PluginProxy;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.mmc.mrp.business.helper.GlobalPlanHelper;
import kd.mmc.mrp.business.helper.PlanViewOrgHelper;
import kd.mmc.mrp.common.cache.SelectPlanSessionCache;
import kd.mmc.mrp.common.util.DynamicObjDataUtil;
import kd.mmc.mrp.controlnode.framework.runner.MRPRunner4Config;
import kd.mmc.mrp.formplugin.ext.AssessmentPlanExtPluginImpl;
import kd.mmc.mrp.formplugin.ext.IAssessmentPlanExtPlugin;
import kd.mmc.mrp.framework.IMRPEnvProvider;
import kd.mmc.mrp.integrate.MRPIntegrateFactory;
import kd.mmc.mrp.integrate.entity.PlanModel;
import kd.mmc.mrp.model.date.OrgBasedCalendarModel;
import kd.mmc.mrp.utils.ASSRunnerUtil;
import kd.mpscmm.msplan.mrp.business.helper.PlanScopeHelper;

/**
 * Listens to its own F7 pickers; the same beforeF7Select handler serves all three controls and
 * branches on the control key.
 */
public class AssessmentPlanPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {
    private static final String ORG = "org";
    private static final String ID = "id";
    private static final String PLANPROGRAM = "plangram";
    /**
     * Page cache key holding "1" or "0" so the plan-scope switch is looked up once per page.
     */
    private static final String IS_ENABLE_PLANSCOPE = "is_enable_planscope";
    private static final String START_CAL = "startcaculate";
    private static final String Caculate_Log = "mrp_assmaterial_log";
    /**
     * Page cache key for the generated log number; the code reads and writes it through the equal
     * string literal.
     */
    private static final String CACULATELOG_CACHE = "caculateLog_cache";
    private static final String ISCOMMON = "iscommon";
    private static final String ISCUSTOMIZE = "iscustomize";
    private static final String ISSELECTION = "isselection";
    private static final String ISNOTSETUP = "isnotsetup";
    private static final String ISLLC = "isllc";
    private static final String BOMCHECK = "isbomcheck";
    private static final String ALLOWDATE = "isallowdateinpast";
    /**
     * Each control is looked up and checked for null first, so a layout without one of these
     * fields still opens; the listener is only attached where the control exists.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        //注册计划方案F7过滤事件
        BasedataEdit planprogram = this.getView().getControl(PLANPROGRAM);
        if (planprogram != null){
            planprogram.addBeforeF7SelectListener(this);
        }
        //注册主控组织F7过滤事件
        BasedataEdit org = this.getView().getControl(ORG);
        if (org != null) {
            org.addBeforeF7SelectListener(this);
        }
        //注册计划范围F7过滤事件
        BasedataEdit planscope = this.getView().getControl("planscope");
        if (planscope != null) {
            planscope.addBeforeF7SelectListener(this);
        }
    }
    /**
     * Order matters here: the permission-based org is set first and the cached org and plan then
     * replace it when they are still valid.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        //当初始化单据时，根据用户的权限以及业务单元视图设置主控组织
        this.setOrgByPermission();
        // Both cache entries are keyed by this form's entity name and written by runMRP4Global
        // after a run, so a new form reopens with the previous selection.
        String orgId = SelectPlanSessionCache.getCache(this.getModel().getDataEntityType().getName(), ORG);
        String plan_gramId = SelectPlanSessionCache.getCache(this.getModel().getDataEntityType().getName(), PLANPROGRAM);
        this.setOrgAndPlanGramByCache(orgId, plan_gramId);
        // The plan-scope field is shown only when plan scope is enabled; the answer is cached by
        // isEnablePlanScope.
        if(isEnablePlanScope()){
            this.getView().setVisible(Boolean.TRUE, new String[]{"planscope"});
        }else {
            this.getView().setVisible(Boolean.FALSE, new String[]{"planscope"});
        }
    }
    /**
     * Each branch adds list filters to the picker's ListShowParameter before it opens; keys other
     * than these three pass through untouched.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        //获得F7所选的控件
        Control con = (Control)e.getSource();
        String key = con.getKey();
        //判断控件,只过滤计划方案，主控组织，计划范围
        if (PLANPROGRAM.equals(key)) {
            //计划方案
            Long orgId = this.checkOrgIsNull();
            if (orgId.longValue() != -1L) {
                QFilter orgFilter = new QFilter("createorg.id", "=", orgId);
                QFilter statusFilter = new QFilter("status", "=", "C");
                QFilter enableFilter = new QFilter("enable", "=", "1");
                QFilter typeFilter = new QFilter("type", "!=", "B");
                //排除固定ID的计划方案
                QFilter reCalcFilter = new QFilter(ID,"!=", 2157497166455669760L);
                // All five filters are combined on the plan list: created by the chosen org,
                // status C, enabled, type not B, and not the one excluded id.
                ListShowParameter param = (ListShowParameter)e.getFormShowParameter();
                param.getListFilterParameter().getQFilters().add(orgFilter);
                param.getListFilterParameter().getQFilters().add(statusFilter);
                param.getListFilterParameter().getQFilters().add(enableFilter);
                param.getListFilterParameter().getQFilters().add(typeFilter);
                param.getListFilterParameter().getQFilters().add(reCalcFilter);
            } else {
                e.setCancel(true);
            }
        } else if (ORG.equals(key)) {
            //主控组织
            ListShowParameter param = (ListShowParameter)e.getFormShowParameter();
            param.setCustomParam("isIncludeAllSub", true);
            // The org picker only offers orgs in the planning view set, the same set used when
            // choosing the default org.
            QFilter idFilter = new QFilter(ID, "in", PlanViewOrgHelper.getOrgIdsByPlanView());
            param.getListFilterParameter().getQFilters().add(idFilter);
        } else if("planscope".equals(key)){
            //计划范围
            ListShowParameter param = (ListShowParameter)e.getFormShowParameter();
            // Plan-scope choices come from the chosen plan's org entries; with no plan chosen the
            // id set stays empty and the filter uses an empty set.
            DynamicObject planprogram = DynamicObjDataUtil.getDataModelDynamicObjectData(this.getModel(), PLANPROGRAM);
            Set<Long> ids = new HashSet<>(4);
            if(planprogram != null){
                // The plan held by the form may lack the org entry collection, so the full plan is
                // reloaded from cache before the entries are read.
                if(!planprogram.containsProperty("orgentryentity")){
                    planprogram = BusinessDataServiceHelper.loadSingleFromCache(planprogram.getPkValue(), planprogram.getDynamicObjectType().getName());
                }
                DynamicObjectCollection orgcoll = planprogram.getDynamicObjectCollection("orgentryentity");
                
                // Entries without a plan scope are skipped; the HashSet drops duplicates when
                // several org entries share a scope.
                for (DynamicObject orgc : orgcoll) {
                    DynamicObject planscope = DynamicObjDataUtil.getDynamicObjectDynamicObjectData(orgc, "entryplanscope");
                    if (planscope != null) {
                        ids.add(planscope.getLong(ID));
                    }
                }
            }
            QFilter idFilter = new QFilter(ID, "in", ids);
            param.getListFilterParameter().getQFilters().add(idFilter);
        }
    }
    /**
     * Only the start-calculation operation is checked; a null source gives an empty key so no
     * other operation is affected.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs e) {
        super.beforeDoOperation(e);
        FormOperate op = (FormOperate)e.getSource();
        String key = op != null ? op.getOperateKey() : "";
        if (key.equals(START_CAL)) {
            this.beforeCalculate(e);
        }
    }
    
    /**
     * Each call builds a proxy around the default implementation under the extension key, letting
     * registered extensions replace its methods.
     */
    private PluginProxy<IAssessmentPlanExtPlugin> getAssPlanExtPlugin() {
        IAssessmentPlanExtPlugin iAssessmentPlanExtPlugin = new AssessmentPlanExtPluginImpl();
        return PluginProxy.create(iAssessmentPlanExtPlugin, IAssessmentPlanExtPlugin.class, "MRP_ASS_PLAN_PLUGIN_EXT", null);
    }
    
    /**
     * Runs the calculation only when the user answers Yes to the confirm raised by
     * confirmCaculateLog, using the log number stored in beforeCalculate.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent e) {
        super.confirmCallBack(e);
        if (e.getResult() == MessageBoxResult.Yes && "confirm_exec".equals(e.getCallBackId())) {
            String number = this.getPageCache().get("caculateLog_cache");
            this.runMRP4Global(number);
        }
    }
    
    /**
     * Checks run in order and each failure cancels the operation and returns: no plan, a run
     * already active for the plan, a required MRP run log missing, no org, no code rule number, or
     * an extension veto.
     */
    private void beforeCalculate(BeforeDoOperationEventArgs e) {
        DynamicObject org = DynamicObjDataUtil.getDataModelDynamicObjectData(this.getModel(), "org");
        DynamicObject plangram = DynamicObjDataUtil.getDataModelDynamicObjectData(this.getModel(), "plangram");
        if(plangram == null) {
            this.getView().showTipNotification(ResManager.loadKDString("请填写物料供应评估方案。", "AssessmentPlanPlugin_0", "mmc-mrp-formplugin", new Object[0]));
            e.setCancel(true);
            return;
        }
        Long planId = DynamicObjDataUtil.getDynamicObjectPK(plangram);
        // Prevents two runs of the same plan at once.
        if(ASSRunnerUtil.isExistASSRunning(planId)) {
            this.getView().showErrorNotification(ResManager.loadKDString("该物料供应评估方案存在正在运行的计划，请等待运算结束或终止运算后再进行计算。", "AssessmentPlanPlugin_1", "mmc-mrp-formplugin", new Object[0]));
            e.setCancel(true);
            return;
        }
        //方案引用了MRP需求/供应记录时，须先选择MRP运算日志
        MainEntityType dataEntityType = this.getModel().getDataEntityType();
        // The MRP run log check applies only when this form has an mrprunlog field and it is
        // empty.
        IDataEntityProperty property = dataEntityType.findProperty("mrprunlog");
        if (property != null && this.getModel().getValue("mrprunlog") == null) {
            boolean checkMrpRunLog = false;
            DynamicObject plan = BusinessDataServiceHelper.loadSingle(plangram.getLong("id"), "mrp_materialplan");
            // The demand entries are checked first; the supply entries are checked only when no
            // demand entry matched, because of the short-circuit or.
            checkMrpRunLog = this.isContainMRPRes(plan, "entryentity", "entryismrpoperat", "resourceregister", "mrp_demandbill_record");
            checkMrpRunLog = checkMrpRunLog || this.isContainMRPRes(plan, "scentryentity", "entryisscmrpoperat", "resourceregisters", "mrp_supply_model_record");
            if (checkMrpRunLog) {
                this.getView().showErrorNotification(ResManager.loadKDString("启动运算前，请先选择MRP运算日志。", "AssessmentPlanPlugin_2", "mmc-mrp-formplugin", new Object[0]));
                e.setCancel(true);
                return;
            }
        }
        if (org != null) {
            // The log built with a null number is not saved; it serves only as the object the code
            // rule service builds a number for.
            DynamicObject caculateLog = this.createNewLog(null);
            String number = CodeRuleServiceHelper.getNumber("mrp_assmaterial_log", caculateLog, org.getPkValue().toString());
            // The number is cached before the blank check, so the cache also holds a blank value
            // when no rule exists.
            this.getPageCache().put("caculateLog_cache", number);
            if (!StringUtils.isBlank(number)) {
                PluginProxy<IAssessmentPlanExtPlugin> pluginProxy = this.getAssPlanExtPlugin();
                // Every extension's verifyBeforeCalculate result comes back in the list; one false
                // vetoes, e.g. results true, false, true stop at the second and cancel.
                List<Boolean> list = pluginProxy.callReplaceIfPresent((plugin) -> plugin.verifyBeforeCalculate(this.getView(), this.getModel()));
                boolean isCancel = false;
                for (Boolean verify : list) {
                    if (!verify) {
                        isCancel = true;
                        break;
                    }
                }
                // When not cancelled the operation proceeds, and the calculation itself is started
                // inside this method.
                e.setCancel(isCancel);
                if (!isCancel) {
                    this.getView().showLoading(new LocaleString(ResManager.loadKDString("计算准备中，请稍等。", "GlobalPlanPlugin_14", "mmc-mrp-formplugin", new Object[0])));
                    
                    // The finally block hides the loading mask even when execGlobalPlan throws, so
                    // the page is not left blocked.
                    try {
                        this.execGlobalPlan(number, plangram);
                    } finally {
                        this.getView().hideLoading();
                    }
                }
                
            } else {
                this.getView().showTipNotification(ResManager.loadKDString("运算日志编码规则不存在。", "GlobalPlanPlugin_16", "mmc-mrp-formplugin", new Object[0]));
                e.setCancel(true);
            }
        } else {
            e.setCancel(true);
        }
    }
    
    /**
     * Returns true at the first entry whose MRP flag is set and whose resource register maps from
     * a source bill numbered checkEntity; an empty collection gives false.
     */
    private boolean isContainMRPRes(DynamicObject plan, String entryKey, String isMrpKey, String resKey, String checkEntity) {
        boolean checkMrpRunLog = false;
        DynamicObjectCollection requireEntrys = plan.getDynamicObjectCollection(entryKey);
        
        for (DynamicObject entry : requireEntrys) {
            DynamicObject resourceregister = entry.getDynamicObject(resKey);
            boolean entryismrpoperat = entry.getBoolean(isMrpKey);
            // Entries with the flag off or no resource register are ignored.
            if (entryismrpoperat && resourceregister != null) {
                // Referenced objects are reloaded from cache so their own references,
                // billfieldtransfer and then srcbill, can be read.
                resourceregister = BusinessDataServiceHelper.loadSingleFromCache(resourceregister.getPkValue(), resourceregister.getDataEntityType().getName());
                DynamicObject billfieldtransfer = resourceregister.getDynamicObject("billfieldtransfer");
                if (billfieldtransfer != null) {
                    billfieldtransfer = BusinessDataServiceHelper.loadSingleFromCache(billfieldtransfer.getPkValue(), billfieldtransfer.getDataEntityType().getName());
                    DynamicObject srcbill = billfieldtransfer.getDynamicObject("srcbill");
                    if (srcbill != null && checkEntity.equals(srcbill.getString("number"))) {
                        checkMrpRunLog = true;
                        break;
                    }
                }
            }
        }
        return checkMrpRunLog;
    }
    
    /**
     * 当初始化单据时，根据用户的权限以及业务单元视图设置主控组织
     *
     */
    private void setOrgByPermission() {
        long userId = RequestContext.get().getCurrUserId();
        // A blank app id on the show parameter falls back to the mrp app, so the permission lookup
        // always has an app.
        String appId = StringUtils.isBlank(this.getView().getFormShowParameter().getAppId()) ? "mrp" : this.getView().getFormShowParameter().getAppId();
        HasPermOrgResult result = PermissionServiceHelper.getAllPermOrgs(userId, BizAppServiceHelp.getAppIdByAppNumber(appId),
                this.getView().getFormShowParameter().getFormId(), "47150e89000000ac");
        List<Long> orgIds = result.getHasPermOrgs();
        Set<Long> planViewOrgIds = PlanViewOrgHelper.getOrgIdsByPlanView();
        long orgid = RequestContext.get().getOrgId();
        // With a non-empty permitted-org list the list decides; otherwise the current org is used
        // only when the user has all-org permission and the org is in the planning view. If
        // neither holds, org stays empty.
        if(!orgIds.isEmpty()) {
            this.setOrgByPermission(orgid, orgIds, planViewOrgIds);
        } else if (result.hasAllOrgPerm() && planViewOrgIds.contains(orgid)){
            //如果具有所有的权限
            this.getModel().setValue(ORG, RequestContext.get().getOrgId());
        }
    }
    
    /**
     * Keeps the current org when it is both permitted and in the planning view; otherwise takes
     * the first permitted org, e.g. current 5 with permitted [7, 9] gives 7. Callers must pass a
     * non-empty list.
     */
    private void setOrgByPermission(long orgid, List<Long> orgIds, Set<Long> planViewOrgIds) {
        if (orgIds.contains(orgid) && planViewOrgIds.contains(orgid)) {
            this.getModel().setValue(ORG, RequestContext.get().getOrgId());
        } else {
            this.getModel().setValue(ORG, orgIds.get(0));
        }
    }
    
    /**
     * The cached org is applied only when it still exists; the cached plan is applied only after
     * that and only when it is non-blank and still enabled.
     */
    private void setOrgAndPlanGramByCache(String orgId, String plan_gramId) {
        if (StringUtils.isNotBlank(orgId) && GlobalPlanHelper.isExistF7Value("bos_org", Long.valueOf(orgId))) {
            this.getModel().setValue(ORG, Long.valueOf(orgId));
            if (!StringUtils.isNotBlank(plan_gramId) || !GlobalPlanHelper.isEnableF7Value("mrp_materialplan", Long.valueOf(plan_gramId))) {
                return;
            }
            
            this.getModel().setValue(PLANPROGRAM, Long.valueOf(plan_gramId));
        }

    }
    
    /**
     * The blank check treats a missing cache entry as not yet looked up; after the first call the
     * stored "1" or "0" is reused.
     */
    private boolean isEnablePlanScope(){
        String cache = this.getPageCache().get(IS_ENABLE_PLANSCOPE);
        if(StringUtils.isBlank(cache)){
            cache = PlanScopeHelper.isEnablePlanScope() ? "1" : "0";
            this.getPageCache().put(IS_ENABLE_PLANSCOPE, cache);
        }
        return "1".equals(cache);
    }

    /**
     * 检查组织是否为空
     * @return 组织ID，组织为空时返回-1
     */
    public Long checkOrgIsNull(){
        // Besides returning the id, the empty case shows an error to the user, so callers only
        // need to test for -1.
        if (this.getModel().getValue(ORG) != null) {
            DynamicObject org = (DynamicObject)this.getModel().getValue(ORG);
            return org.getLong(ID);
        } else {
            this.getView().showErrorNotification(ResManager.loadKDString("请先录入计划组织。", "GlobalPlanPlugin_17", "mmc-mrp-formplugin", new Object[0]));
            return -1L;
        }
    }
    
    /**
     * With a number the log is saved and its cached base data cleared; with null it is only built.
     * Each call with a plan generates a fresh id, so the template and the saved log never share
     * one.
     */
    private DynamicObject createNewLog(String number) {
        DynamicObject plangram = (DynamicObject)this.getModel().getValue(PLANPROGRAM);
        DynamicObject caculateLog = ORM.create().newDynamicObject("mrp_assmaterial_log");
        // Without a plan the bare new object is returned with no fields or id set.
        if (plangram == null) {
            return caculateLog;
        } else {
            // The plan is reloaded in full because the form's reference may not carry fields such
            // as number, name and the flag fields copied below.
            plangram = BusinessDataServiceHelper.loadSingle(plangram.getPkValue(), "mrp_materialplan");
            DynamicObject org = (DynamicObject)this.getModel().getValue(ORG);
            String plantype = PlanModel.getPlanType(plangram);
            Long id = ORM.create().genLongId("mrp_assmaterial_log");
            caculateLog.set(ID, id);
            caculateLog.set("number", number);
            caculateLog.set("createorg", org);
            caculateLog.set("useorg", org);
            caculateLog.set("runtype", "ASS");
            caculateLog.set("plantype", plantype);
            caculateLog.set("clearstatus", 'A');
            caculateLog.set("status", 'C');
            caculateLog.set("enable", '1');
            caculateLog.set("plangram", plangram.getLong(ID));
            caculateLog.set("programnumber", plangram.getString("number"));
            caculateLog.set("programname", plangram.getString("name"));
            caculateLog.set("plandate", this.getModel().getValue("plandate"));
            caculateLog.set(ISCOMMON, plangram.get(ISCOMMON));
            caculateLog.set(ISCUSTOMIZE, plangram.get(ISCUSTOMIZE));
            caculateLog.set(ISSELECTION, plangram.get(ISSELECTION));
            caculateLog.set(ISNOTSETUP, plangram.get(ISNOTSETUP));
            caculateLog.set("creator", RequestContext.get().getCurrUserId());
            caculateLog.set("operatmode", this.getView().getFormShowParameter().getFormName());
            caculateLog.set("operatmodekey", this.getView().getFormShowParameter().getFormId());
            caculateLog.set("calculatestatus", "D");
            caculateLog.set("startdate", new Date());
            caculateLog.set("ctrlstrategy", "7");
            // These three options come from the form, not the plan, so the run uses what the user
            // ticked here.
            caculateLog.set(ISLLC, this.getModel().getValue(ISLLC));
            caculateLog.set(BOMCHECK, this.getModel().getValue(BOMCHECK));
            caculateLog.set(ALLOWDATE, this.getModel().getValue(ALLOWDATE));
            caculateLog.set("plangramentity", "mrp_materialplan");
            caculateLog.set("iskeypart", plangram.getBoolean("iskeypart"));
            caculateLog.set("ispurchaseopt", plangram.getBoolean("ispurchaseopt"));
            // Only the plantags field is loaded; the log's tag collection is cleared and one row
            // per plan tag is added, copying its fbasedataid.
            DynamicObject plan = BusinessDataServiceHelper.loadSingle(plangram.getLong(ID), "mrp_materialplan", "plantags");
            DynamicObjectCollection plantags = plan.getDynamicObjectCollection("plantags");
            DynamicObjectCollection calctags = caculateLog.getDynamicObjectCollection("plantags");
            calctags.clear();
            
            for (DynamicObject tag : plantags) {
                DynamicObject cal = calctags.addNew();
                cal.set("fbasedataid", tag.get("fbasedataid"));
            }
            
            if (this.getModel().getValue("dataversion") != null) {
                DynamicObject dataVersion = (DynamicObject)this.getModel().getValue("dataversion");
                caculateLog.set("dataversion", dataVersion.getLong(ID));
            }
            // Plan scope is written only when the form has that field, as the scope id or 0 when
            // empty.
            if(this.getModel().getDataEntity().containsProperty("planscope")) {
                DynamicObject planscope = (DynamicObject) this.getModel().getValue("planscope");
                caculateLog.set("planscope", planscope == null ? 0L : planscope.getLong(ID));
            }
            if (number != null) {
                ORM.create().save(caculateLog);
                BaseDataServiceHelper.clearCache(caculateLog);
            }
            return caculateLog;
        }
    }
    
    /**
     * Collects the names of demand orgs whose planning calendar ends before the run's end date;
     * any such org triggers a confirm, otherwise the run starts at once.
     */
    private void execGlobalPlan(String number, DynamicObject plangram) {
        DynamicObject plan = BusinessDataServiceHelper.loadSingle(plangram.getLong(ID), "mrp_materialplan");
        // planoutlook is the number of days added to the plan date to get the end date.
        int planOutLook = plan.getInt("planoutlook");
        DynamicObjectCollection orgcoll = plan.getDynamicObjectCollection("orgentryentity");
        Iterator<DynamicObject> its = orgcoll.iterator();
        StringBuilder calOrgName = new StringBuilder();
        
        // The nested loops visit each org entry once; entries without a demand org are skipped by
        // the inner do-while, and the exit happens when the iterator runs out.
        while(true) {
            while(true) {
                DynamicObject dyn;
                do {
                    if (!its.hasNext()) {
                        if (calOrgName.length() > 0) {
                            this.confirmCaculateLog(calOrgName);
                        } else {
                            this.runMRP4Global(number);
                        }
                        
                        return;
                    }
                    
                    dyn = its.next();
                } while(dyn.getDynamicObject("entrydemandorg") == null);
                
                DynamicObject org = dyn.getDynamicObject("entrydemandorg");
                String orgid = org.getString("id");
                String name = org.getString("name");
                OrgBasedCalendarModel calendarModel = new OrgBasedCalendarModel(orgid);
                // Orgs whose calendar model is empty are never reported.
                if (!calendarModel.isEmpty()) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime((Date)this.getModel().getValue("plandate"));
                    // Adds days: plan date on day 10 with planoutlook 30 gives day 40; with the
                    // calendar's last date on day 35 the org is listed.
                    calendar.add(Calendar.DATE, planOutLook);
                    if (calendar.getTime().after(calendarModel.getMaxDate().getDate().getTime())) {
                        // Names are joined with a full-width comma, which matches the Chinese
                        // message text they are inserted into.
                        if (calOrgName.length() > 0) {
                            calOrgName.append('，');
                        }
                        
                        calOrgName.append(name);
                    }
                }
            }
        }
    }

    /**
     * The callback id confirm_exec ties the Yes/No answer back to confirmCallBack; the message is
     * empty if no names are passed.
     */
    private void confirmCaculateLog(StringBuilder calOrgName) {
        ConfirmCallBackListener confirmCallBack = new ConfirmCallBackListener("confirm_exec", this);
        StringBuilder str = new StringBuilder();
        if (calOrgName.length() > 0) {
            str.append(String.format(ResManager.loadKDString("组织“%s”存在计算结束日期大于计划日历最大日期，是否继续进行运算？如选择是，则计算结束日期取计划日历的最大日期。", "GlobalPlanPlugin_13", "mmc-mrp-formplugin", new Object[0]), calOrgName.toString()));
        }

        confirmCallBack.setView(this.getView());
        this.getView().showConfirm(str.toString(), MessageBoxOptions.YesNo, confirmCallBack);
    }
    
    /**
     * Called with a non-null number, so the log is saved here before the environment is built from
     * it.
     */
    protected void runMRP4Global(String number) {
        DynamicObject caculateLog = this.createNewLog(number);
        IMRPEnvProvider env = MRPIntegrateFactory.createMRPEnv(caculateLog);
        MainEntityType dataEntityType = this.getModel().getDataEntityType();
        IDataEntityProperty property = dataEntityType.findProperty("mrprunlog");
        // The run log id stays 0 when the form has no mrprunlog field or it is empty.
        long mrprunlogId = 0L;
        if (property != null) {
            DynamicObject mrprunlog = (DynamicObject)this.getModel().getValue("mrprunlog");
            if (mrprunlog != null) {
                mrprunlogId = mrprunlog.getLong(ID);
            }
        }
        
        MRPRunner4Config runner4Config = new MRPRunner4Config(mrprunlogId);
        runner4Config.run(env);
        DynamicObject org = DynamicObjDataUtil.getDataModelDynamicObjectData(this.getModel(), "org");
        DynamicObject plangram = DynamicObjDataUtil.getDataModelDynamicObjectData(this.getModel(), "plangram");
        // Saves the org and plan ids, or an empty string when one is missing, for
        // afterCreateNewData to prefill the next new form.
        SelectPlanSessionCache.putCache(this.getModel().getDataEntityType().getName(), ORG, org == null ? "" : org.getString(ID));
        SelectPlanSessionCache.putCache(this.getModel().getDataEntityType().getName(), PLANPROGRAM, plangram == null ? "" : plangram.getString(ID));
        PluginProxy<IAssessmentPlanExtPlugin> pluginProxy = this.getAssPlanExtPlugin();
        // Extensions get the same environment used for the run; their return values are ignored.
        pluginProxy.callReplaceIfPresent((plugin) -> {
        plugin.afterRunAssPlan(this.getView(), this.getModel(), env);
        return null;
        });
        // The id of the saved log opens the log form.
        this.showLogForm(caculateLog.getLong(ID));
    }
    
    protected void showLogForm(long id) {
        // The current form is closed first, then the log bill opens in edit mode in a new main
        // tab, with the id also passed as a custom parameter.
        this.getView().close();
        BillShowParameter formShowParameter = new BillShowParameter();
        String formId = "mrp_assmaterial_log";
        formShowParameter.setFormId(formId);
        formShowParameter.setStatus(OperationStatus.EDIT);
        formShowParameter.setPkId(id);
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        formShowParameter.setCustomParam(ID, id);
        this.getView().showForm(formShowParameter);
    }
}
