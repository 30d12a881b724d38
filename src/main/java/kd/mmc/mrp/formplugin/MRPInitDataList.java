/*
 * Drives MRP initialisation from the init-data list. The org filter is filled with enabled orgs
 * that the plan view allows and the user may access, and org lookups are limited by the plan view
 * too. Before the init operation, beforeDoOperation checks each selected item against existing
 * data for the planning org, drops items that cannot run, and caches the remaining ids and a
 * calc-plan item id. If anything conflicts it asks for confirmation and cancels the operation.
 * invokeInitOp then reads the cache and runs the initialisation, from afterDoOperation when
 * nothing needed confirming or from confirmCallBack when the user answers Yes.
 */
package kd.mmc.mrp.formplugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.mmc.mrp.business.helper.MRPInitHelper;
import kd.mmc.mrp.business.helper.PlanViewOrgHelper;
import kd.mmc.mrp.common.enums.InitContextEnum;

/**
 * @Classname MRPInitDataList
 * @Description mrp初始化数据列表插件
 **/
public class MRPInitDataList extends AbstractListPlugin {
    /**
     * Operation key whose successful completion triggers configuration initialisation for the
     * selected org in afterDoOperation.
     */
    private static final String INIT_CONFIG = "init_config";
    /**
     * Used as the operation key in beforeDoOperation and afterDoOperation and as the confirmation
     * callback id, so all three must match.
     */
    private static final String INIT = "init";
    private static final String REFRESH = "refresh";
    private static final String MRP_INITDATA = "mrp_initdata";
    /**
     * Page-cache key carrying the calc-plan item id from beforeDoOperation to invokeInitOp; it
     * holds "0" when no calc-plan conflict was found.
     */
    private static final String CALC_PLAN_ID = "calcPlanId";
    /**
     * Page-cache key for the JSON list of init item ids that survived the checks in
     * beforeDoOperation.
     */
    private static final String INIT_IDS = "init_ids";
    /**
     * Page-cache key for a plan-program failure message; when present, invokeInitOp shows it as an
     * error instead of the success notice and then removes it.
     */
    private static final String PLANPROGRAMMSG_CACHE = "planProgramMsg_Cache";

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);

        // Collects the keys of the orgs offered in the filter, used below to decide whether the
        // current org can be the default.
        List<Object> orgPks = new ArrayList<>(16);

        for (FilterColumn filterColumn : args.getFilterContainerInitEvent().getCommonFilterColumns()) {
            CommonFilterColumn columnFilter = (CommonFilterColumn) filterColumn;
            // Only the first common filter column whose field name starts with "org" is rebuilt;
            // the loop breaks after handling it.
            if (!columnFilter.getFieldName().startsWith("org")) {
                continue;
            }
            Set<Long> orgIds = PlanViewOrgHelper.getOrgIdsByPlanView();
            Long uid = RequestContext.get().getCurrUserId();

            HasPermOrgResult result = PermissionServiceHelper.getAllPermOrgs(uid, BizAppServiceHelp.getAppIdByAppNumber("mrp"), MRP_INITDATA, "47150e89000000ac");

            columnFilter.getComboItems().clear();

            // 循环查询所有组织
            List<ComboItem> comboItems = new ArrayList<>(16);
            List<QFilter> qfilters = new ArrayList<>(3);
            QFilter permFilter = null;
            // 无全部组织权限时，只取有权限的组织
            if (!result.hasAllOrgPerm()){
                permFilter = new QFilter("id", "in", result.getHasPermOrgs());
                qfilters.add(permFilter);
            }

            QFilter enableFilter = new QFilter("enable", "=", Boolean.TRUE);
            QFilter pkFilter = new QFilter("id", "in", orgIds);

            qfilters.add(enableFilter);
            qfilters.add(pkFilter);
            // 过滤可用的，有权限的组织
            Map<Object, DynamicObject> orgMap = BusinessDataServiceHelper.loadFromCache("bos_org", qfilters.toArray(new QFilter[0]));

            MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType("bos_org");

            // Wrapping the map values in a collection gives a first element to fall back on as
            // default; a null map leaves it empty.
            DynamicObjectCollection orgColl = new DynamicObjectCollection(mainEntityType, null);
            if (orgMap != null){
                orgColl.addAll(orgMap.values());
            }


            for (DynamicObject org : orgColl)
            {
                Object orgPk = org.getPkValue();
                orgPks.add(orgPk);
                // Each combo item shows the org name and uses the primary key, as text, for its
                // value.
                comboItems.add(new ComboItem(new LocaleString(org.getLocaleString("name").toString()),org.getPkValue().toString()));
            }

            columnFilter.setComboItems(comboItems);
            List<Object> defaultOrg = new ArrayList<>();

            long currentOrgId = RequestContext.get().getOrgId();
            // Keys are compared as Long values, so the current org matches whatever key type the
            // loaded orgs carry.
            boolean match = orgPks.stream().map(org -> Long.valueOf(org.toString())).anyMatch(org -> org.equals(currentOrgId));

            // Example: with loaded orgs 100 and 200 and current org 200 the default is "200"; with
            // current org 300 it is the first org in the collection; with no orgs it is "0", which
            // checkUseOrg later rejects.
            if (!ObjectUtils.isEmpty(orgColl)) {
                defaultOrg.add(match ? String.valueOf(currentOrgId) : String.valueOf(orgColl.get(0).getPkValue()));
            } else {
                defaultOrg.add(String.valueOf(0));
            }

            columnFilter.setDefaultValues(defaultOrg);

            break;
        }
    }

    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        super.filterContainerBeforeF7Select(args);
        String field = args.getFieldName();
        // Any filter field whose name contains "org" gets the same plan-view org restriction as
        // the combo list.
        if (field != null && field.contains("org")) {
            Set<Long> orgIds = PlanViewOrgHelper.getOrgIdsByPlanView();
            QFilter orgFilter = new QFilter("id", "in", orgIds);
            args.addCustomQFilter(orgFilter);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate op = (FormOperate)args.getSource();
        String key = op.getOperateKey();
        IListView listView = (IListView)this.getView();

        List<Long> selectedMainOrgIds = listView.getSelectedMainOrgIds();
        ListSelectedRowCollection selectedRows = listView.getSelectedRows();

        // The planning-org check runs only for operations of type "donothing"; when it fails the
        // operation is already cancelled and the method stops.
        if (StringUtils.equalsIgnoreCase(op.getType(), "donothing")){
            if (!checkUseOrg(selectedMainOrgIds, args)) {
                return ;
            }
        }

        // The first selected main org is the planning org for every existence check below. With
        // none selected, as an operation not of type "donothing" may run, it is 0, the no-org id.
        Long useOrgId = selectedMainOrgIds.isEmpty() ? 0L : selectedMainOrgIds.get(0);
        if(StringUtils.equalsIgnoreCase(key, INIT)){
            StringBuilder msg = new StringBuilder();
            StringBuilder grossMsg = new StringBuilder();
            StringBuilder calcMsg = new StringBuilder();
            StringBuilder planProgramMsg = new StringBuilder();
            // ids starts as every selected row and is pruned as items are found that must not run;
            // the pruned list is what gets cached.
            List<Long> ids = getPkValues(selectedRows);
            QFilter qFilter = new QFilter("id", "in", ids);
            Long calcId = 0L;
            boolean isHavMTO = false;
            Long mtoId = 0L;
            // Each filter picks calc-plan configurations by run type; appendCalcTypeMsg adds a
            // label for each run type that already has an audited, enabled configuration in the
            // planning org.
            QFilter globalFilter = new QFilter("entryentity.runtype", "=", "mrp_globalplan");
            QFilter simulationFilter = new QFilter("entryentity.runtype", "=", "mrp_simulation");
            QFilter selectPlanFilter = new QFilter("entryentity.runtype", "=", "mrp_selectbillplan");
            QFilter selectMaterialFilter = new QFilter("entryentity.runtype", "=", "mrp_selectmaterialplan");
            QFilter mpsRunFilter = new QFilter("entryentity.runtype", "=", "mps_plancalcwizard");
            QFilter qtFilter = new QFilter("entryentity.runtype", "=", "mrp_cps_runner");
            try (DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(),"mrp_initdata","id,inittype,initstatus", new QFilter[]{qFilter}, null)) {
                while (dataSet.hasNext()){
                    Row row = dataSet.next();
                    String inittype = row.getString("inittype");
                    String initstatus = row.getString("initstatus");
                    Long id = row.getLong("id");
                    InitContextEnum initContextEnum = InitContextEnum.fromName(inittype);
                    // Algorithm module items stay in ids even when conflicts exist; a conflict
                    // only adds confirmation text and records the item as calcId, which
                    // invokeInitOp passes on to MRPInitHelper.
                    if(initContextEnum == InitContextEnum.AlgoModule || initContextEnum == InitContextEnum.QTAlgoModule){
                        StringBuilder type = new StringBuilder();
                        if(initContextEnum == InitContextEnum.AlgoModule){
                            // Example: if only the global-plan and simulation run types have
                            // matching configurations, type holds those two labels joined by a
                            // full-width comma and fills the %1$s slot of the message.
                            appendCalcTypeMsg(type, useOrgId, globalFilter, ResManager.loadKDString("【全局计划】", "MRPInitDataList_7", "mmc-mrp-formplugin", new Object[0]));
                            appendCalcTypeMsg(type, useOrgId, simulationFilter, ResManager.loadKDString("【模拟计划】", "MRPInitDataList_8", "mmc-mrp-formplugin", new Object[0]));
                            appendCalcTypeMsg(type, useOrgId, selectPlanFilter, ResManager.loadKDString("【选单计划】", "MRPInitDataList_9", "mmc-mrp-formplugin", new Object[0]));
                            appendCalcTypeMsg(type, useOrgId, selectMaterialFilter, ResManager.loadKDString("【选料计划】", "MRPInitDataList_10", "mmc-mrp-formplugin", new Object[0]));
                            appendCalcTypeMsg(type, useOrgId, mpsRunFilter, ResManager.loadKDString("【主生产计划】", "MRPInitDataList_12", "mmc-mrp-formplugin", new Object[0]));
                        }else{
                            appendCalcTypeMsg(type, useOrgId, qtFilter, ResManager.loadKDString("【齐套分析】", "MRPInitDataList_11", "mmc-mrp-formplugin", new Object[0]));
                        }

                        if (type.length() > 0) {
                            // The second placeholder receives a line break, splitting the message
                            // into two lines.
                            calcMsg.append(String.format(ResManager.loadKDString("计算方案配置存在运行方式为%1$s，且已审核、可用的数据，不进行初始化操作。%2$s算法模型中业务方案配置、算法注册配置已初始化，是否继续进行初始化？如选择是，则覆盖已有数据。",
                                    "MRPInitDataList_0", "mmc-mrp-formplugin", new Object[0]),
                                    type.toString(),"\r\n"));
                            calcId = id;
                        }
                        continue;
                    }else if(initContextEnum == InitContextEnum.GrossDemand && checkIsExist("mrp_grossdemand_define", useOrgId, false, null)){
                        grossMsg.append(ResManager.loadKDString("毛需求定义存在可用的数据，不进行初始化操作。", "MRPInitDataList_1", "mmc-mrp-formplugin", new Object[0]));
                        // ids is a List<Long> and id is a Long, so this removes by value rather
                        // than by index.
                        ids.remove(id);
                        continue;
                    }else if(initContextEnum == InitContextEnum.MTOStrategy){
                        isHavMTO = true;
                        mtoId = id;
                        continue;
                    } else if(initContextEnum == InitContextEnum.PlanProgramModule){
                        // When the org fails the "05" function check the item is dropped and its
                        // message kept; otherwise any stale message from an earlier run is cleared
                        // from the page cache.
                        if(!checkUseOrgIsInv(useOrgId)){
                            planProgramMsg.append(ResManager.loadKDString("当前组织无库存职能，无法生成当前组织的库存供应策略，计划方案-模型初始化失败。", "MRPInitDataList_6", "mmc-mrp-formplugin", new Object[0]));
                            ids.remove(id);
                            continue;
                        } else {
                            getPageCache().remove(PLANPROGRAMMSG_CACHE);
                            continue;
                        }
                    }

                    // Only items not handled above reach this point; those with status "1" are
                    // listed by type name in the overwrite confirmation.
                    if (StringUtils.equals(initstatus, "1")) {
                        if (msg.length() > 0) {
                            msg.append('，');
                        }
                        msg.append(inittype);
                    }
                }

            }
            // If every selected item was dropped, the operation is cancelled and only the reason
            // is shown; when some ids remain, the gross demand message is folded into the
            // confirmation below.
            if(ids.isEmpty() && grossMsg.length() > 0){
                getView().showMessage(grossMsg.toString());
                args.setCancel(true);
                return ;
            }

            if(ids.isEmpty() && planProgramMsg.length() > 0){
                getView().showErrorNotification(planProgramMsg.toString());
                args.setCancel(true);
                return ;
            }

            // This removal comes after the empty checks, so a selection holding only the strategy
            // item still proceeds with an empty list, which invokeInitOp then ignores.
            if (isHavMTO) {
                getView().showTipNotification(ResManager.loadKDString("制造策略不进行初始化操作，忽略该初始化项。", "MRPInitDataList_2", "mmc-mrp-formplugin", new Object[0]));
                ids.remove(mtoId);
            }
            // The cache is written before any confirmation, because confirmCallBack calls
            // invokeInitOp without passing through this method again.
            getPageCache().put(CALC_PLAN_ID, calcId.toString());
            getPageCache().put(INIT_IDS, SerializationUtils.toJsonString(ids));

            // Storing the plan-program message makes invokeInitOp report an error even if the
            // other items initialise; a run without one drops any message an earlier run left.
            if (StringUtils.isNotBlank(planProgramMsg.toString())){
                getPageCache().put(PLANPROGRAMMSG_CACHE, planProgramMsg.toString());
            } else {
                getPageCache().remove(PLANPROGRAMMSG_CACHE);
            }
            // Any conflict text turns the run into a Yes/No question keyed by the operation key,
            // and the operation is cancelled, so afterDoOperation does not also run the
            // initialisation.
            if(msg.length() > 0 || grossMsg.length() > 0 || calcMsg.length() > 0){
                if (msg.length() > 0) {
                    msg.append(ResManager.loadKDString("已初始化，是否继续进行初始化？如选择是，则覆盖已有数据。",
                            "MRPInitDataList_3", "mmc-mrp-formplugin", new Object[0]));
                }
                ConfirmCallBackListener confirmCallBack = new ConfirmCallBackListener(key, this);
                confirmCallBack.setView(this.getView());
                StringBuilder tip = new StringBuilder();
                if(grossMsg.length() > 0){
                    tip.append(grossMsg).append("\r\n");
                }
                if(calcMsg.length() > 0){
                    tip.append(calcMsg).append("\r\n");
                }
                if(msg.length() > 0){
                    tip.append(msg).append("\r\n");
                }
                this.getView().showConfirm(tip.toString(), MessageBoxOptions.YesNo, confirmCallBack);
                args.setCancel(true);
                return ;
            }
        }
    }
    /**
     * Returns whether the org unit service reports function code "05" for the org.
     */
    private boolean checkUseOrgIsInv(Long useOrgId){
        return OrgUnitServiceHelper.checkOrgFunction(useOrgId, "05");
    }
    /**
     * Appends msg to type only when a matching configuration exists, separating labels with a
     * full-width comma.
     */
    private void appendCalcTypeMsg(StringBuilder type, long useOrgId, QFilter filter, String msg){
        if(checkIsExist("mrp_calplanconfig", useOrgId, true, filter)){
            if(type.length() > 0) type.append('，');
            type.append(msg);
        }
    }
    private boolean checkUseOrg(List<Long> selectedMainOrgIds, BeforeDoOperationEventArgs args){
        // Exactly one main org must be selected and its id must not be 0, the default
        // filterContainerInit sets when no org could be offered.
        if(selectedMainOrgIds.size() == 1 && !selectedMainOrgIds.get(0).equals(0L)){
            return true;
        }else{
            this.getView().showTipNotification(ResManager.loadKDString("请选择“计划组织”。", "MRPInitDataList_4", "mmc-mrp-formplugin", new Object[0]));
            args.setCancel(true);
            return false;
        }
    }

    private List<Long> getPkValues(ListSelectedRowCollection selectedRows) {
        List<Long> ids = new ArrayList<>(selectedRows.size());
        for (ListSelectedRow row:
                selectedRows) {
            // Each row's primary key is cast to Long, so another key type fails here.
            Long id = (Long) row.getPrimaryKeyValue();
            ids.add(id);
        }
        return ids;
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);
        String key = e.getOperateKey();
        // Both branches run only when the operation reported success.
        if (StringUtils.equalsIgnoreCase(key, INIT_CONFIG) && e.getOperationResult().isSuccess()) {
            invokeInitConfigOp();
        }else if(StringUtils.equalsIgnoreCase(key, INIT) && e.getOperationResult().isSuccess()){
            invokeInitOp();
        }
    }
    private void invokeInitConfigOp(){
        IListView listView = (IListView)this.getView();
        List<Long> selectedMainOrgIds = listView.getSelectedMainOrgIds();
        // With no selected org nothing is initialised and the list is not refreshed.
        if(selectedMainOrgIds.isEmpty()) return;
        MRPInitHelper.initConfigData(selectedMainOrgIds.get(0));
        // Refreshes the list so the newly initialised configuration rows appear.
        getView().invokeOperation(REFRESH);
    }
    private void invokeInitOp(){
        IListView listView = (IListView)this.getView();
        List<Long> selectedMainOrgIds = listView.getSelectedMainOrgIds();
        List<Long> ids = null;
        if (!selectedMainOrgIds.isEmpty()) {
            Long useOrgId = selectedMainOrgIds.get(0);
            String calcStr = getPageCache().get(CALC_PLAN_ID);
            // calcId stays 0 when the cache holds no calc-plan value.
            long calcId = 0;
            if(StringUtils.isNotBlank(calcStr)){
                calcId = Long.parseLong(calcStr);
            }
            String jsonStr = getPageCache().get(INIT_IDS);
            if(StringUtils.isNotBlank(jsonStr)){
                ids= SerializationUtils.fromJsonStringToList(jsonStr, Long.class);
            }
            // A missing or empty cached id list ends the method early, skipping the refresh and
            // any notification.
            if(ids == null || ids.isEmpty()){
                return;
            }
            // Runs the initialisation with the surviving item ids, the calc-plan item id and the
            // app id of the current form.
            MRPInitHelper.initMrpData(useOrgId, ids, calcId, getView().getFormShowParameter().getAppId());
        }

        // The refresh and result notice also run when no org is selected, though nothing was
        // initialised then.
        getView().invokeOperation(REFRESH);

        String planProgramMsg = getView().getPageCache().get(PLANPROGRAMMSG_CACHE);
        // A stored plan-program message replaces the success notice and is removed after display
        // so a later run does not repeat it.
        if (StringUtils.isNotBlank(planProgramMsg)){
            getView().showErrorNotification(planProgramMsg);
            getView().getPageCache().remove(PLANPROGRAMMSG_CACHE);
        } else {
            getView().showSuccessNotification(ResManager.loadKDString("初始化成功。", "MRPInitDataList_5", "mmc-mrp-formplugin", new Object[0]));
        }
    }

    /**
     * Builds createorg = org AND enable = "1", adds status = "C" when isCheckStatus is true and
     * the extra filter when given, and reports whether any record of the entity matches.
     */
    private boolean checkIsExist(String entity, long org, boolean isCheckStatus, QFilter otherFilter) {
        QFilter qFilter = new QFilter("createorg", "=", org);
        if(isCheckStatus){
            qFilter.and(new QFilter("status", "=", "C"));
        }
        qFilter.and(new QFilter("enable", "=", "1"));
        if(otherFilter != null){
            qFilter.and(otherFilter);
        }
        return QueryServiceHelper.exists(entity, new QFilter[]{qFilter});
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent e) {
        super.confirmCallBack(e);
        // Only a Yes answer to the init confirmation runs the initialisation, using the ids and
        // calc-plan id cached before the question; No leaves the cancelled operation undone.
        if(e.getResult() == MessageBoxResult.Yes && INIT.equals(e.getCallBackId())){
            invokeInitOp();
        }
    }
}
