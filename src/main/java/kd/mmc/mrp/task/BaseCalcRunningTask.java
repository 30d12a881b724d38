/*
 * Runs one planning dispatch record of mrp_plandispatch, picked by the number in the task
 * parameters, as a background scheduled task. The task starts a fixed chain of remote calculations
 * and waits for each one to finish before starting the next. execute checks that the record is
 * audited, enabled and not still busy, takes a data mutex on its id, clears its status fields,
 * rebuilds its mrp_dispatchdetail record and then calls innerExecute. innerExecute runs data sync,
 * forecast plans, forecast setoff, DPS site allocation, requirement plans, engineering change
 * estimate and MRP, in that order, polling each service every five seconds and rereading the
 * record's runstatus so that a stop (D) is noticed. Each stage writes its own status field (A
 * running, C done, B failed, D stopped, empty when not configured) and adds a row to the detail
 * record, and the first failure sets runstatus B and ends the chain.
 */
package kd.mmc.mrp.task;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mutex.MutexFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.ScheduleManager;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.ExceptionUtils;
import kd.mmc.mrp.business.custom.ext.IPlanDispatchTaskExt;
import kd.mmc.mrp.business.helper.GlobalPlanHelper;
import kd.mmc.mrp.exception.MRPBizException;
import kd.mmc.mrp.framework.runner.AbstractMRPRunner;
import kd.mmc.mrp.integrate.entity.PlanModel;
import kd.mmc.mrp.utils.ExtPluginUtil;
import kd.mpscmm.msplan.ext.calcrunning.CalcRunningTaskExtUtil;

/**
 * 基础运算调度任务
 *
 */
public class BaseCalcRunningTask extends AbstractTask {

    /**
     * log
     */
    private Log log = LogFactory.getLog(BaseCalcRunningTask.class);

    /**
     * Entity of the MRP calculation log that calMrpByBizPlan creates and polls, and that
     * checkIsRunData searches for entries still in calculatestatus D.
     */
    private static final String MRP_CACULATE_LOG = "mrp_caculate_log";
    /**
     * entity
     */
    private static final String ENTITY = "mrp_plandispatch";
    /**
     * 任务运行状态
     */
    private static final String H_RUNSTATUS = "runstatus";
    /**
     * 选择的预测计划
     */
    private static final String H_FORECASTID = "forecastids";
    /**
     * 预测冲减日志
     */
    private static final String H_FORECASTLOG = "forecastlogid";
    /**
     * 预测冲减单据编号
     */
    private static final String H_FORECASTLOGNUMBER = "forecastlognumber";
    /**
     * 预测冲减状态
     */
    private static final String H_FORECASTRUNSTATUS = "forecastrunstatus";

    /**
     * 选择需求计划
     */
    private static final String H_REQPLANID = "reqplanid";
    /**
     * 需求计划日志
     */
    private static final String H_REQPLANLOG = "reqplanlog";
    /**
     * 需求计划状态
     */
    private static final String H_REQPLANRUNSTATUS = "reqplanrunstatus";

    /**
     * Field holding the planning organization; its id is the org argument for the MRP log code
     * rule and the key of the MRP mutex cleared when a run is stopped.
     */
    private static final String H_PLANORG = "planorg";
    /**
     * 计划方案
     */
    private static final String H_PLANGRAM = "plangram";
    /**
     * 物料展开LLC
     */
    private static final String H_ISLLC = "isllc";
    /**
     * BOM校验
     */
    private static final String H_ISBOMCHECK = "isbomcheck";
    /**
     * 允许安排历史日期
     */
    private static final String H_ISALLOWDATEINPAST = "isallowdateinpast";
    /**
     * 全局计划日志
     */
    private static final String H_MRPLOG = "mrplog";
    /**
     * 全局计划状态
     */
    private static final String H_MRPRUNSTATUS = "mrprunstatus";

    /**
     * Field for the error text shown on the dispatch record; execute stores at most 200 characters
     * of an exception message here, and failing stages write their own messages.
     */
    private static final String H_MRPEXP = "mrpexp";

    /**
     * 工程评估计划组织
     */
    private static final String H_ECOPLANORG = "ecoplanorg";
    /**
     * 选择的工程变更编码
     */
    private static final String H_ECOSCHEMENUMBER = "ecoschemenumber";
    /**
     * 选择的工程变更ID
     */
    private static final String H_ECOSCHEMEID = "ecoschemeid";
    /**
     * 工程变更运算日志ID
     */
    private static final String H_ECORUNLOGID = "ecorunlogid";
    /**
     * 工程变更运算状态
     */
    private static final String H_ECORUNSTATUS = "ecorunstatus";
    /**
     * enable
     */
    private static final String H_ENABLE = "enable";
    /**
     * 选择的MPS
     */
    private static final String ISMPS = "ismps";
    /**
     * 选择的mrp
     */
    private static final String ISMRP = "ismrp";
    /**
     * 选择的补货点计划
     */
    private static final String ISREORDERPOINT = "isreorderpoint";
    /**
     * 默认方案
     */
    private static final String ISCOMMON = "iscommon";
    /**
     * 定制方案
     */
    private static final String ISCUSTOMIZE = "iscustomize";
    /**
     * 选配方案
     */
    private static final String ISSELECTION = "isselection";
    /**
     * 非设置方案
     */
    private static final String ISNOTSETUP = "isnotsetup";

    /**
     * Returns the loaded dispatch record only when it may start now, otherwise null, and execute
     * then returns quietly. If no record matches the number with status C and enable 1, a
     * KDException naming the number is thrown instead of returning null. The id is found with a
     * light query and the full record is then loaded, because execute and innerExecute read and
     * save many of its fields. A runstatus of A marks an earlier run as running; checkIsRunData
     * then decides whether it is still busy (null) or can be replaced.
     */
    public DynamicObject checkRunable(Map<String, Object> param) {
        QFilter numberFilter = new QFilter("number", "=", param.get("number"));
        QFilter statusFilter = new QFilter("status", "=", "C");
        QFilter enableFilter = new QFilter("enable", "=", "1");
        if (!QueryServiceHelper.exists(ENTITY, new QFilter[] {numberFilter, statusFilter, enableFilter})) {
            throw new KDException(new ErrorCode("NUMBER_NOT_EXIST",
                String.format(
                    ResManager.loadKDString("编码为:“%s”的计划调度方案不存在或数据状态不为“审核”使用状态不为“可用”。",
                        "BaseCalcRunningTask_10", "mmc-mrp-formplugin"),
                    param.get("number"))),  new Object[0]);
        }
        DynamicObject obj = QueryServiceHelper.queryOne(ENTITY, "id", new QFilter[] {numberFilter, statusFilter, enableFilter});
        obj = BusinessDataServiceHelper.loadSingle(obj.get("id"), ENTITY);
        // These checks repeat the query filter on the freshly loaded record, so a record that
        // changed between the query and the load is skipped rather than run.
        if (!"C".equals(obj.getString("status"))) {
            return null;
        }
        if (!"1".equals(obj.getString("enable"))) {
            return null;
        }
        if ("A".equals(obj.getString(H_RUNSTATUS))) {
            if (checkIsRunData(obj)) {
                return null;
            }
        }
        return obj;
    }

    /**
     * Synchronized on this task instance, so a second call on the same instance waits. The data
     * mutex on the record id (group mmc.mrp, action edit) keeps runs of the same dispatch record
     * apart across instances. If the mutex is held, an MRPBizException with the record number is
     * thrown before any status is touched. The finally block releases the mutex whether
     * innerExecute succeeds, returns early on a stage failure or throws.
     */
    @Override
    public synchronized void execute(RequestContext context, Map<String, Object> param) {
        DynamicObject obj = checkRunable(param);
        if (obj == null) {
            return;
        }

        if (!MutexFactory.createDataMutex().require(obj.getString("id"), "mmc.mrp", ENTITY, "edit", true)) {
            ErrorCode FAILED_REQUEST_MUTEX =
                new ErrorCode("FAILED_REQUEST_MUTEX", ResManager.loadKDString(
                    "该计划调度“%s”存在正在运行的计划，请等待运算结束或终止运算后再进行计算。", "BaseCalcRunningTask_11", "mmc-mrp-formplugin"));
            throw new MRPBizException(FAILED_REQUEST_MUTEX, obj.getString("number"));

        }
        log.warn(String.format("计划调度[%s]后台执行", obj.getString("number")));
        // Must run before createDetail and innerExecute: it saves runstatus A and empties every
        // stage field, so values left from an earlier run cannot be read as results of this one.
        initRunMsg(obj);

        // The detail record is saved once here; each stage then updates it as it adds rows to
        // entryentity.
        DynamicObject detail = createDetail(obj);

        // Runs the chain outside a surrounding transaction, so each SaveServiceHelper.update
        // stands on its own and progress is visible to pollers, and to a user stopping the run,
        // while later stages still wait.
        try (TXHandle txHandle = TX.notSupported()) {
            innerExecute(obj, detail, param);
            // An optional extension plugin registered under MRP_PLAN_DISPATCH receives the record,
            // the detail and the parameters after the chain ends, also after an early return on a
            // failed stage. It may return a replacement record, which the finally block then uses.
            IPlanDispatchTaskExt iplanDispatchExt = (IPlanDispatchTaskExt)ExtPluginUtil.getProxyPlugin(
                null, IPlanDispatchTaskExt.class, "MRP_PLAN_DISPATCH", null);
            if (iplanDispatchExt != null) {
                obj = iplanDispatchExt.executeExt(obj, detail, param);
            }

        } catch (Exception e) {
            log.warn(String.format("计划调度[%s]后台执行,异常:%s", obj.getString("number"), e));
            ExceptionUtils.getExceptionStackTraceMessage(e);
            // A KDException with code TASK_STOPED_BY_USER also stops this task; every exception
            // still marks the run as failed below.
            if (e instanceof KDException) {
                String code = ((KDException)e).getErrorCode() == null ? "" : ((KDException)e).getErrorCode().getCode();
                if ("TASK_STOPED_BY_USER".equals(code)) {
                    this.stop();
                }
            }
            // The message is cut to 200 characters before it is saved; for example, a
            // 350-character message keeps characters 0 to 199. When the exception has no message,
            // its toString is used with the same limit.
            obj.set("runstatus", "B");
            if (e != null) {
                if (e.getMessage() != null) {
                    if (e.getMessage().length() > 200) {
                        obj.set("mrpexp", e.getMessage().substring(0, 200));
                    } else {
                        obj.set("mrpexp", e.getMessage());
                    }
                } else {
                    if (e.toString().length() > 200) {
                        obj.set("mrpexp", e.toString().substring(0, 200));
                    } else {
                        obj.set("mrpexp", e.toString());
                    }
                }
            }
            // Saved here because the stage catch blocks in innerExecute only set their own status
            // to B and rethrow without saving.
            SaveServiceHelper.update(obj);
            log.error(e);
        } finally {
            // Released with the same id, entity and action as the require call in execute.
            MutexFactory.createDataMutex().release(obj.getString("id"), ENTITY, "edit");
        }

    }

    /**
     * Runs the stages in a fixed order: data sync, forecast plans, forecast setoff, DPS site,
     * requirement plans, engineering change estimate and MRP. A stage whose service reports
     * failure sets runstatus B, saves and returns, which skips all later stages. An exception
     * instead sets only that stage's status to B and goes on to the caller, which marks the run
     * failed. Only when every stage passes are runstatus and mrprunstatus set to C at the end.
     */
    public void innerExecute(DynamicObject obj, DynamicObject detail, Map<String, Object> param) throws Exception {
        // Local monitor used only for timed waits: nothing calls notify on it, so each wait(5000)
        // is a five-second pause between polls.
        final Object workerLock = new Object();
        DynamicObject bizPlan = obj.getDynamicObject("bizplan");
        // Stays 0 when no business plan is set; the value is passed to the MRP start call.
        Long bizPlanId = 0L;
        if (bizPlan != null) {
            bizPlanId = (Long)bizPlan.getPkValue();
        }
        // 0 when no data version is chosen, which also skips data sync; the same value is passed
        // to forecast setoff, DPS site and the MRP log.
        Long dataVersionId = obj.getDynamicObject("dataversion") == null ? 0 : obj.getDynamicObject("dataversion").getLong("id");
        try {
            // Data sync runs only when isrunning is checked and a data version exists.
            if (obj.getBoolean("isrunning") && dataVersionId > 0) {
                obj.set("dataversionstatus", "A");
                // Each remote job that is started adds one entryentity row with its service,
                // method, log number and run version, so the detail record lists what this run
                // launched.
                DynamicObject addNew = detail.getDynamicObjectCollection("entryentity").addNew();
                addNew.set("type", ResManager.loadKDString("数据同步", "BaseCalcRunningTask_0", "mmc-mrp-formplugin"));
                addNew.set("servicename", "IMMCDataSyncService");
                addNew.set("methodname", "queryDataSyncActionStatus");
                addNew.set("lognumber", dataVersionId);
                addNew.set("version", param.get("version"));
                SaveServiceHelper.update(obj);
                SaveServiceHelper.update(detail);
                // The first query decides whether a sync is already in progress. No desc, or desc
                // status A, means one is running and is only polled; any other reply starts a new
                // sync through addDataVersion.
                Map<String, Object> ret = (Map<String, Object>)DispatchServiceHelper.invokeBizService("mpscmm", "msplan", "IMMCDataSyncService",
                    "queryDataSyncActionStatus", new Object[] {dataVersionId});
                boolean close = true;
                if (ret.get("desc") == null || "A".equals(((Map<String, Object>)ret.get("desc")).get("status"))) {
                    // 轮询数据同步状态
                    while (close) {
                        // Sync status A keeps the loop going and S ends it with dataversionstatus
                        // C. F ends the stage and the whole run as failed. A reply without desc
                        // also keeps polling.
                        synchronized (workerLock) {
                            workerLock.wait(5000);
                        }
                        ret = (Map<String, Object>)DispatchServiceHelper.invokeBizService("mpscmm", "msplan", "IMMCDataSyncService",
                            "queryDataSyncActionStatus", new Object[] {dataVersionId});
                        if (ret.get("desc") != null) {
                            Map<String, Object> desc = (Map<String, Object>)ret.get("desc");
                            if (!"A".equals(desc.get("status"))) {
                                if ("S".equals(desc.get("status"))) {
                                    close = false;
                                    obj.set("dataversionstatus", "C");
                                } else if ("F".equals(desc.get("status"))) {
                                    close = false;
                                    obj.set("dataversionstatus", "B");
                                    obj.set("runstatus", "B");
                                    SaveServiceHelper.update(obj);
                                    return;
                                }
                            }
                        }
                        // Only id and runstatus are reread, so that a D written by whoever stops
                        // the scheme is noticed. The local copy is then marked stopped on both
                        // fields and saved before stop() is called.
                        String currentRunStatus = BusinessDataServiceHelper
                            .loadSingle(obj.getPkValue(), "mrp_plandispatch", "id,runstatus").getString("runstatus");
                        if ("D".equals(currentRunStatus)) {
                            obj.set("runstatus", "D");
                            obj.set("dataversionstatus", "D");
                            SaveServiceHelper.update(obj);
                            stop();
                        }
                    }
                } else {
                    // Starts a new sync for this data version; when ok is false, the service error
                    // text em is stored and the run fails without polling.
                    ret = (Map<String, Object>)DispatchServiceHelper.invokeBizService("mpscmm", "msplan", "IMMCDataSyncService",
                        "addDataVersion", new Object[] {dataVersionId});
                    log.warn(String.format("计划调度[%s]后台执行,执行数据同步中", obj.getString("number")));
                    if ((Boolean)ret.get("ok")) {
                        // Same polling rules as the branch above: A keeps waiting, S finishes with
                        // C, and F fails the run and ends the chain.
                        while (close) {
                            synchronized (workerLock) {
                                workerLock.wait(5000);
                            }
                            ret = (Map<String, Object>)DispatchServiceHelper.invokeBizService("mpscmm", "msplan", "IMMCDataSyncService",
                                "queryDataSyncActionStatus", new Object[] {dataVersionId});
                            if (ret.get("desc") != null) {
                                Map<String, Object> desc = (Map<String, Object>)ret.get("desc");
                                if (!"A".equals(desc.get("status"))) {
                                    if ("S".equals(desc.get("status"))) {
                                        close = false;
                                        obj.set("dataversionstatus", "C");
                                    } else if ("F".equals(desc.get("status"))) {
                                        close = false;
                                        obj.set("dataversionstatus", "B");
                                        obj.set("runstatus", "B");
                                        SaveServiceHelper.update(obj);
                                        return;
                                    }
                                }
                            }
                            String currentRunStatus = BusinessDataServiceHelper
                                .loadSingle(obj.getPkValue(), "mrp_plandispatch", "id,runstatus").getString("runstatus");
                            if ("D".equals(currentRunStatus)) {
                                obj.set("runstatus", "D");
                                obj.set("dataversionstatus", "D");
                                SaveServiceHelper.update(obj);
                                stop();
                            }
                        }
                    } else {
                        obj.set("mrpexp", ret.get("em"));
                        obj.set("runstatus", "B");
                        obj.set("dataversionstatus", "B");
                        SaveServiceHelper.update(obj);
                        return;
                    }
                }
                // Reached only after polling saw S; the record itself is saved by a later stage.
                obj.set("dataversionstatus", "C");
            } else {
                // Without data sync, both fields are emptied so the stage shows as not run.
                obj.set("dataversionstatus", "");
                obj.set("dataversionlog", "");
            }
        } catch (Exception e) {
            // Marks only this stage; execute sets runstatus B and saves.
            obj.set("dataversionstatus", "B");
            throw e;
        }

        try {
            // Collects the started forecast log numbers, comma separated; for example, two plan
            // ids that return logs L1 and L2 give L1,L2.
            String runLogNumber = "";
            // The forecast plans are the ids in forecastplanrunid; they run one at a time, and
            // each is waited for before the next starts.
            if (StringUtils.isNotBlank(obj.getString("forecastplanrunid"))) {
                obj.set("forecastplanstatus", "A");
                // 依次运行每个预测计划，并等待其运算结束
                String forecastPlanRunIds = obj.getString("forecastplanrunid");
                String[] planIds = forecastPlanRunIds.split(",");
                for (int i = 0; i < planIds.length; i++) {
                    String logNumber = (String)DispatchServiceHelper.invokeBizService("mmc", "mds", "IMdsForecastCalService",
                        "runCalculating", new Object[] {planIds[i]});
                    log.warn(String.format("计划调度[%s]后台执行,预测计划[%s]", obj.getString("number"), logNumber));
                    if ("".equals(runLogNumber)) {
                        runLogNumber = logNumber;
                    } else {
                        runLogNumber += "," + logNumber;
                    }
                    DynamicObject addNew = detail.getDynamicObjectCollection("entryentity").addNew();
                    addNew.set("type", ResManager.loadKDString("预测计划", "BaseCalcRunningTask_1", "mmc-mrp-formplugin"));
                    addNew.set("servicename", "IMdsForecastCalService");
                    addNew.set("methodname", "runCalculating");
                    addNew.set("lognumber", logNumber);
                    addNew.set("version", param.get("version"));
                    SaveServiceHelper.update(detail);
                    // 查询单据运行状态
                    String status = (String)DispatchServiceHelper.invokeBizService("mmc", "mds", "IMdsForecastCalService",
                        "getCalculatingStatus", new Object[] {logNumber});
                    // Status B means still calculating; the loop waits, reads it again and watches
                    // for a stop request as the data sync loop does.
                    while ("B".equals(status)) {
                        synchronized (workerLock) {
                            workerLock.wait(5000);
                        }
                        status = (String)DispatchServiceHelper.invokeBizService("mmc", "mds", "IMdsForecastCalService",
                            "getCalculatingStatus", new Object[] {logNumber});

                        // 停止调度方案
                        String currentRunStatus = BusinessDataServiceHelper
                            .loadSingle(obj.getPkValue(), "mrp_plandispatch", "id,runstatus").getString("runstatus");
                        if ("D".equals(currentRunStatus)) {
                            obj.set("runstatus", "D");
                            obj.set("forecastplanstatus", "D");
                            SaveServiceHelper.update(obj);
                            stop();
                        }
                    }
                    // Status D or E counts as failure: the log numbers started so far and a
                    // message naming the failed log are saved, and the chain ends.
                    if ("DE".contains(status)) {
                        obj.set("runstatus", "B");
                        obj.set("forecastplanstatus", "B");
                        obj.set("forecastplanlogno", runLogNumber);
                        obj.set("forecastplanlog",
                            String.format(ResManager.loadKDString("预测计划运算失败,日志:%s", "BaseCalcRunningTask_12", "mmc-mrp-formplugin"), logNumber));
                        SaveServiceHelper.update(obj);
                        return;
                    }
                }
                obj.set("forecastplanstatus", "C");
            } else {
                obj.set("forecastplanstatus", "");
            }
            // A fixed one-second pause after the forecast stage, taken whether or not any plan
            // ran.
            TimeUnit.MILLISECONDS.sleep(1000);
            // Set on the local record only; it is saved with the record's next update.
            obj.set("forecastplanlogno", runLogNumber);

        } catch (Exception e) {
            obj.set("forecastplanstatus", "B");
            throw e;
        }

        try {
            // Forecast setoff uses the comma-separated ids in forecastids.
            String forecastids = obj.getString(H_FORECASTID);
            if (StringUtils.isNotBlank(forecastids)) {
                obj.set(H_FORECASTRUNSTATUS, "A");
                String[] split = forecastids.split(",");
                List<Long> lstid = new ArrayList<>();
                // Items that are not numbers are logged and skipped; for example, 5,x,7 gives [5,
                // 7], and an empty list is still sent to the service.
                for (String item : split) {
                    try {
                        lstid.add(Long.valueOf(item));
                    } catch (Exception e) {
                        log.error(e);
                    }
                }
                // runSetOff2 returns the setoff log id; a value of 0 or less means no setoff was
                // started, and the run fails with a fixed message.
                Long logid = (Long)DispatchServiceHelper.invokeBizService("mmc", "mds", "IMdsFNSetoffService", "runSetOff2",
                    new Object[] {lstid, dataVersionId});
                if (logid <= 0) {
                    obj.set(H_RUNSTATUS, "B");
                    obj.set(H_FORECASTRUNSTATUS, "B");
                    obj.set(H_MRPEXP, ResManager.loadKDString("没有找到正确的预测冲减运算。", "BaseCalcRunningTask_14", "mmc-mrp-formplugin"));
                    obj.set(H_FORECASTLOG, logid);
                    SaveServiceHelper.update(obj);
                    return;
                }
                DynamicObject addNew = detail.getDynamicObjectCollection("entryentity").addNew();
                addNew.set("type", ResManager.loadKDString("预测冲减", "BaseCalcRunningTask_2", "mmc-mrp-formplugin"));
                addNew.set("servicename", "IMdsFNSetoffService");
                addNew.set("methodname", "runSetOff2");
                addNew.set("lognumber", logid);
                addNew.set("version", param.get("version"));
                SaveServiceHelper.update(detail);
                obj.set(H_FORECASTLOG, logid);
                // The log number is read from mds_setofflog so the record can show it next to the
                // id.
                DynamicObject setoffLog = BusinessDataServiceHelper.loadSingle(logid, "mds_setofflog");
                obj.set(H_FORECASTLOGNUMBER, setoffLog.getString("number"));
                SaveServiceHelper.update(obj);
                log.warn(String.format("计划调度[%s]后台执行,预测冲减[%s]", obj.getString("number"), setoffLog.getString("number")));
                boolean flag = true;
                Long lstatus = 0L;
                // A getStatus code of 2 or more means still running, and the first poll below 2
                // ends the loop. For example, 3 keeps waiting, 1 is success, and 0 or a negative
                // value is failure.
                while (flag) {
                    synchronized (workerLock) {
                        workerLock.wait(5000);
                    }
                    lstatus = (Long)DispatchServiceHelper.invokeBizService("mmc", "mds", "IMdsFNSetoffService", "getStatus",
                        new Object[] {logid});
                    if (lstatus.compareTo(2l) < 0) {
                        flag = false;
                    }
                    String currentRunStatus = BusinessDataServiceHelper
                        .loadSingle(obj.getPkValue(), "mrp_plandispatch", "id,runstatus").getString("runstatus");
                    if ("D".equals(currentRunStatus)) {
                        obj.set("runstatus", "D");
                        obj.set("forecastrunstatus", "D");
                        SaveServiceHelper.update(obj);
                        stop();
                    }
                }
                // On failure, the service's log text becomes the error message on the record.
                if (lstatus.compareTo(0l) <= 0) {
                    String logstring = (String)DispatchServiceHelper.invokeBizService("mmc", "mds", "IMdsFNSetoffService", "loadLog",
                        new Object[] {logid});
                    obj.set("runstatus", "B");
                    obj.set("mrpexp", logstring);
                    obj.set("forecastrunstatus", "B");
                    obj.set("forecastlogid", logid);
                    SaveServiceHelper.update(obj);
                    return;
                }
                obj.set("forecastrunstatus", "C");
                obj.set("forecastlogid", logid);
            } else {
                // With no setoff, the id goes back to 0 and the number is emptied, the same values
                // initRunMsg writes.
                obj.set("forecastrunstatus", "");
                obj.set("forecastlogid", 0L);
                obj.set("forecastlognumber", "");
            }
        } catch (Exception e) {
            obj.set("forecastrunstatus", "B");
            throw e;
        }

        try {
            // DPS site allocation runs for dspnumber with the data version id; an empty log number
            // from the service means nothing was started.
            String dspnumber = obj.getString("dspnumber");
            if (StringUtils.isNotBlank(dspnumber)) {
                String lognumber = (String)DispatchServiceHelper.invokeBizService("mmc", "mds", "IMdsDPSSiteService",
                    "runDPSSiteByDataVersion", new Object[] {dspnumber, dataVersionId});
                if ("".equals(lognumber)) {
                    obj.set("runstatus", "B");
                    obj.set("dpsrunstatus", "B");
                    obj.set("mrpexp", ResManager.loadKDString("没有找到正确的DPS Site运算。", "BaseCalcRunningTask_15", "mmc-mrp-formplugin"));
                    obj.set("dsplog", lognumber);
                    SaveServiceHelper.update(obj);
                    return;
                }
                obj.set("dpsrunstatus", "A");
                obj.set("dsplog", lognumber);
                SaveServiceHelper.update(obj);
                DynamicObject addNew = detail.getDynamicObjectCollection("entryentity").addNew();
                addNew.set("type", ResManager.loadKDString("供应组织分配", "BaseCalcRunningTask_3", "mmc-mrp-formplugin"));
                addNew.set("servicename", "IMdsDPSSiteService");
                addNew.set("methodname", "runDPSSiteByDataVersion");
                addNew.set("lognumber", lognumber);
                addNew.set("version", param.get("version"));
                SaveServiceHelper.update(detail);
                // 查询单据运行状态
                log.warn(String.format("计划调度[%s]后台执行,DPS SITE[%s]", obj.getString("number"), lognumber));
                boolean flag = true;
                String status = "";
                // Polls until the status is C, D or E; the stop check runs on every pass,
                // including the last one.
                while (flag) {
                    synchronized (workerLock) {
                        workerLock.wait(5000);
                    }
                    status =
                        (String)DispatchServiceHelper.invokeBizService("mmc", "mds", "IMdsDPSSiteService", "getStatus", new Object[] {lognumber});
                    if ("CDE".contains(status)) {
                        flag = false;
                    }
                    String currentRunStatus = BusinessDataServiceHelper
                        .loadSingle(obj.getPkValue(), "mrp_plandispatch", "id,runstatus").getString("runstatus");
                    if ("D".equals(currentRunStatus)) {
                        obj.set("runstatus", "D");
                        obj.set("dpsrunstatus", "D");
                        SaveServiceHelper.update(obj);
                        stop();
                    }
                }
                // D or E is failure; C falls through to success.
                if ("DE".contains(status)) {
                    obj.set("runstatus", "B");
                    obj.set("dpsrunstatus", "B");
                    obj.set("dsplog", lognumber);
                    obj.set("mrpexp", String.format(ResManager.loadKDString("DPS Site运算失败,日志:%s", "BaseCalcRunningTask_16", "mmc-mrp-formplugin"), lognumber));
                    SaveServiceHelper.update(obj);
                    return;
                }

                obj.set("dpsrunstatus", "C");
                obj.set("dsplog", lognumber);

            } else {
                obj.set("dpsrunstatus", "");
                obj.set("dsplog", "");
            }
        } catch (Exception e) {
            obj.set("dpsrunstatus", "B");
            throw e;
        }

        try {
            // All requirement plans are started first, and only then polled together.
            String reqplanid = obj.getString("reqplanid");
            if (StringUtils.isNotBlank(reqplanid)) {
                obj.set("reqplanrunstatus", "A");
                SaveServiceHelper.update(obj);
                // 先提交所有需求计划运算，再轮询运行状态
                String[] reqArr = reqplanid.split(",");
                List<String> logNumbers = new ArrayList<>(reqArr.length);
                // A value made only of commas, such as ",,", splits into no items, so nothing is
                // started and the size check below fails the stage.
                for (int i = 0; i < reqArr.length; i++) {
                    String reqplanLogID = (String)DispatchServiceHelper.invokeBizService("mmc", "mds", "IMdsCalculatingPlanService",
                        "runCalculating", new Object[] {reqArr[i]});
                    logNumbers.add(reqplanLogID);
                    DynamicObject addNew = detail.getDynamicObjectCollection("entryentity").addNew();
                    addNew.set("type", ResManager.loadKDString("需求计划", "BaseCalcRunningTask_4", "mmc-mrp-formplugin"));
                    addNew.set("servicename", "IMdsCalculatingPlanService");
                    addNew.set("methodname", "runCalculating");
                    addNew.set("lognumber", reqplanLogID);
                    addNew.set("version", param.get("version"));
                    log.warn(String.format("计划调度[%s]后台执行,需求计划[%s]", obj.getString("number"), reqplanLogID));
                }
                SaveServiceHelper.update(detail);
                if (logNumbers.size() == 0) {
                    obj.set("runstatus", "B");
                    obj.set("reqplanrunstatus", "B");
                    obj.set("mrpexp", ResManager.loadKDString("获取需求计划计算日志失败。", "BaseCalcRunningTask_17", "mmc-mrp-formplugin"));
                    SaveServiceHelper.update(obj);
                    return;
                } else {
                    // A stop requested while the plans were being started is checked once before
                    // polling begins.
                    String currentRunStatus = BusinessDataServiceHelper
                        .loadSingle(obj.getPkValue(), "mrp_plandispatch", "id,runstatus").getString("runstatus");
                    if ("D".equals(currentRunStatus)) {
                        obj.set("runstatus", "D");
                        SaveServiceHelper.update(obj);
                        stop();
                    }
                }
                obj.set("forecastrunstatus", "C");
                obj.set("reqplanlog", String.join(",", logNumbers));
                obj.set("reqplanrunstatus", "A");
                SaveServiceHelper.update(obj);
                boolean flag = true;
                String reqPlanLogId = "";
                String status = "";
                // Each pass asks every log for its status, and the loop ends after a pass in which
                // every log reported C, D or E. status keeps C, or the reply of the last log that
                // did not end with C, and reqPlanLogId keeps that log for the failure check below.
                while (flag) {
                    synchronized (workerLock) {
                        workerLock.wait(5000);
                    }
                    int n = logNumbers.size();
                    flag = false;
                    status = "C";
                    for (int i = 0; i < n; i++) {
                        String logStatus = (String)DispatchServiceHelper.invokeBizService("mmc", "mds", "IMdsCalculatingPlanService",
                            "getCalculatingStatus", new Object[] {logNumbers.get(i)});
                        if (!"CDE".contains(logStatus)) {
                            flag = true;
                        } else if (!"C".equals(logStatus)) {
                            status = logStatus;
                            reqPlanLogId = logNumbers.get(i);
                        }
                    }
                    String currentRunStatus = BusinessDataServiceHelper
                        .loadSingle(obj.getPkValue(), "mrp_plandispatch", "id,runstatus").getString("runstatus");
                    if ("D".equals(currentRunStatus)) {
                        obj.set("runstatus", "D");
                        obj.set("reqplanrunstatus", "D");
                        SaveServiceHelper.update(obj);
                        stop();
                    }
                }

                if ("DE".contains(status)) {
                    obj.set("runstatus", "B");
                    obj.set("reqplanrunstatus", "B");
                    obj.set("reqplanlog", String.join(",", logNumbers));
                    obj.set("mrpexp", String.format(ResManager.loadKDString("需求计划运算失败,日志:%s", "BaseCalcRunningTask_18", "mmc-mrp-formplugin"), reqPlanLogId));
                    SaveServiceHelper.update(obj);
                    return;
                }
                obj.set("reqplanrunstatus", "C");
                obj.set("reqplanlog", String.join(",", logNumbers));
            } else {
                obj.set("reqplanrunstatus", "");
                obj.set("reqplanlog", "");
            }
        } catch (Exception e) {
            obj.set("reqplanrunstatus", "B");
            throw e;
        }

        try {
            // The engineering change estimate runs next; an exception here marks only that stage.
            calEcnEstimate(obj, workerLock, detail, param);
        } catch (Exception e) {
            obj.set("ecorunstatus", "B");
            throw e;
        }
        try {
            // 失败自动重试
            int ecoRetryCount = CalcRunningTaskExtUtil.getCalEcnEstimateFailRetryCount();
            // 失败自动重试
            for (int ecoRetry = 0; "B".equals(obj.get("ecorunstatus")) && ecoRetry < ecoRetryCount; ecoRetry++) {
                // Retries only when the estimate ended with ecorunstatus B without throwing, with
                // a ten-second pause before each new attempt. The count comes from
                // CalcRunningTaskExtUtil: a count of 2 allows at most three attempts in all, and a
                // count of 0 allows only the first.
                synchronized (workerLock) {
                    workerLock.wait(10000);
                }
                calEcnEstimate(obj, workerLock, detail, param);
            }
        } catch (Exception e) {
            obj.set("ecorunstatus", "B");
            throw e;
        }
        // Still B after the retries ends the chain before MRP; calEcnEstimate has already saved
        // runstatus B.
        if ("B".equals(obj.get("ecorunstatus"))) {
            return;
        }

        try {
            // MRP runs last and follows the same retry pattern as the estimate.
            calMrpByBizPlan(obj, workerLock, dataVersionId, bizPlanId, detail, param);
        } catch (Exception e) {
            obj.set("mrprunstatus", "B");
            throw e;
        }
        try {
            // 失败自动重试
            int mrpRetryCount = CalcRunningTaskExtUtil.getCalMrpByBizPlanFailRetryCount();
            // 失败自动重试
            for (int mrpRetry = 0; "B".equals(obj.get("mrprunstatus")) && mrpRetry < mrpRetryCount; mrpRetry++) {
                // Ten-second pause before each repeated MRP attempt; each attempt creates a new
                // calculation log with a new number.
                synchronized (workerLock) {
                    workerLock.wait(10000);
                }
                calMrpByBizPlan(obj, workerLock, dataVersionId, bizPlanId, detail, param);
            }
        } catch (Exception e) {
            obj.set("mrprunstatus", "B");
            throw e;
        }
        if ("B".equals(obj.get("mrprunstatus"))) {
            return;
        }
        // 设置成功状态
        obj.set("runstatus", "C");
        // Both fields are set to C and saved only here, after every stage has passed.
        obj.set("mrprunstatus", "C");
        SaveServiceHelper.update(obj);
    }

    /**
     * Creates an mrp_caculate_log entry for the record's plan program and starts MRP through
     * IMRPRunnerApi with that entry and the business plan id. It then polls the log until it
     * finishes. Failures are reported by setting runstatus and mrprunstatus to B on the saved
     * record rather than by throwing, which lets innerExecute retry. The log id is generated first
     * so the poll can find the log by id once the runner has saved it.
     */
    private void calMrpByBizPlan(DynamicObject obj, Object workerLock, Long dataVersionId, Long bizPlanId, DynamicObject detail,
        Map<String, Object> param) throws Exception {
        DynamicObject planorg = obj.getDynamicObject(H_PLANORG);
        DynamicObject plangram = obj.getDynamicObject(H_PLANGRAM);
        // The plan program is reloaded in full because its type, number, name, category flags and
        // tags are copied into the log.
        plangram = BusinessDataServiceHelper.loadSingle(plangram.getPkValue(), "mrp_planprogram");
        Object isllc = obj.get(H_ISLLC);
        Object isbomcheck = obj.get(H_ISBOMCHECK);
        Object isallowdateinpast = obj.get(H_ISALLOWDATEINPAST);
        DynamicObject caculateLog = ORM.create().newDynamicObject(MRP_CACULATE_LOG);
        Long id = ORM.create().genLongId(MRP_CACULATE_LOG);
        caculateLog.set("id", id);
        caculateLog.set("createorg", planorg);
        caculateLog.set("useorg", planorg);
        caculateLog.set("runtype", "A");
        caculateLog.set("plantype", PlanModel.getPlanType(plangram));
        caculateLog.set("plangram", plangram.getLong("id"));
        caculateLog.set("programnumber", plangram.getString("number"));
        caculateLog.set("programname", plangram.getString("name"));
        caculateLog.set("plangramentity", "mrp_planprogram");
        caculateLog.set("clearstatus", "A");
        caculateLog.set("plandate", new Date());
        caculateLog.set("creator", RequestContext.get().getCurrUserId());
        caculateLog.set("operatmode", ResManager.loadKDString("全局计划", "BaseCalcRunningTask_19", "mmc-mrp-formplugin"));
        caculateLog.set("operatmodekey", "mrp_globalplan");
        // The log starts in calculatestatus D, which the poll below treats as unfinished and
        // checkIsRunData treats as still running.
        caculateLog.set("calculatestatus", "D");
        caculateLog.set("startdate", new Date());
        caculateLog.set("ctrlstrategy", "7"); // 全局计划启动MRP固定为7
        caculateLog.set("isllc", isllc);
        caculateLog.set("isbomcheck", isbomcheck);
        caculateLog.set("isallowdateinpast", isallowdateinpast);
        caculateLog.set("dataversion", dataVersionId);
        caculateLog.set("status", "C");
        caculateLog.set("enable", "1");
        // 计划方案类别
        caculateLog.set(ISCOMMON, plangram.get(ISCOMMON));
        caculateLog.set(ISCUSTOMIZE, plangram.get(ISCUSTOMIZE));
        caculateLog.set(ISSELECTION, plangram.get(ISSELECTION));
        caculateLog.set(ISNOTSETUP, plangram.get(ISNOTSETUP));
        // The number comes from the code rule of the log entity, with the planning organization id
        // as the org argument; a blank result means no rule applies.
        String number =
            CodeRuleServiceHelper.getNumber(MRP_CACULATE_LOG, caculateLog, obj.getDynamicObject("planorg").getPkValue().toString());
        String errorMsg = null;
        // 不允许相同的计划方案同时运行
        if (GlobalPlanHelper.isExistMRPRunning(plangram.getLong("id"))) {
            errorMsg = ResManager.loadKDString("该计划方案存在正在运行的计划，请等待运算结束或终止运算后再进行计算。", "BaseCalcRunningTask_13", "mmc-mrp-formplugin");
        }
        // When both checks fail, the code rule message is kept because it is assigned last. On
        // either error nothing is started, and the new log entry is never handed on.
        if (StringUtils.isBlank(number)) {
            errorMsg = ResManager.loadKDString("MRP运算日志编码规则不存在。", "BaseCalcRunningTask_20", "mmc-mrp-formplugin");
        }
        if (StringUtils.isNotBlank(errorMsg)) {
            obj.set("runstatus", "B");
            obj.set("mrplog", "");
            obj.set("mrprunstatus", "B");
            obj.set("mrpexp", errorMsg);
            SaveServiceHelper.update(obj);
            return;
        }
        caculateLog.set("number", number);
        caculateLog.set("version", param.get("version"));
        // 方案标签
        DynamicObjectCollection plantags = plangram.getDynamicObjectCollection("plantags");
        DynamicObjectCollection calctags = caculateLog.getDynamicObjectCollection("plantags");
        // Any tags on the new log are cleared first; then the plan program's tags are copied by
        // base data id.
        if (calctags != null) {
            calctags.clear();
        }
        if (plantags != null && calctags != null) {
            for (DynamicObject tag : plantags) {
                DynamicObject cal = calctags.addNew();
                cal.set("fbasedataid", tag.get("fbasedataid"));
            }
        }

        // This call only starts MRP; completion is learned from the log's calculatestatus below.
        DispatchServiceHelper.invokeBizService("mmc", "mrp", "IMRPRunnerApi", "mrpStarterByBizPlan", new Object[] {caculateLog, bizPlanId});
        log.warn(String.format("计划调度[%s]后台执行,全局计划[%s]", obj.getString("number"), number));

        obj.set("mrplog", number);
        obj.set("mrprunstatus", "A");
        SaveServiceHelper.update(obj);

        DynamicObject addNew = detail.getDynamicObjectCollection("entryentity").addNew();
        addNew.set("type", "MRP");
        addNew.set("servicename", "IMRPRunnerApi");
        addNew.set("methodname", "mrpStarterByBizPlan");
        addNew.set("lognumber", number);
        addNew.set("version", param.get("version"));
        SaveServiceHelper.update(detail);

        boolean flag = true;
        DynamicObject logObj = null;
        // The log may not exist yet when polling starts, so existence is checked before loading.
        // Status A, B or C ends the loop, and anything else keeps waiting.
        while (flag) {
            synchronized (workerLock) {
                workerLock.wait(5000);
            }
            if (QueryServiceHelper.exists(MRP_CACULATE_LOG, id)) {
                logObj = BusinessDataServiceHelper.loadSingle(id, MRP_CACULATE_LOG);
                if ("ABC".contains(logObj.getString("calculatestatus"))) {
                    flag = false;
                }
            }

            // 停止调度方案
            String currentRunStatus =
                BusinessDataServiceHelper.loadSingle(obj.getPkValue(), "mrp_plandispatch", "id,runstatus").getString("runstatus");
            if ("D".equals(currentRunStatus)) {
                obj.set("runstatus", "D");
                obj.set("mrprunstatus", "D");
                SaveServiceHelper.update(obj);
                // A stop here also clears the MRP mutex held for the planning organization before
                // stop() is called.
                AbstractMRPRunner.clearMutexByPlanId(obj.getDynamicObject("planorg").getPkValue().toString());
                stop();
            }
        }

        // B or C is failure; A leaves the statuses as they are, so innerExecute then sets them to
        // C.
        if (logObj != null && "BC".contains(logObj.getString("calculatestatus"))) {
            obj.set("runstatus", "B");
            obj.set("mrprunstatus", "B");
            SaveServiceHelper.update(obj);
        }

    }

    /**
     * 工程评估
     */
    private void calEcnEstimate(DynamicObject obj, Object workerLock, DynamicObject detail, Map<String, Object> param) throws Exception {
        // 获取工程变更方案
        String ecoSchemeNumber = obj.getString(H_ECOSCHEMENUMBER);
        String ecoSchemeId = obj.getString(H_ECOSCHEMEID);
        DynamicObject ecoPlanOrg = obj.getDynamicObject(H_ECOPLANORG);

        // Scheme number, scheme ids and planning organization must all be set; otherwise the stage
        // is recorded as not run.
        if (StringUtils.isNotBlank(ecoSchemeNumber) && StringUtils.isNotBlank(ecoSchemeId) && ecoPlanOrg != null) {
            obj.set(H_ECORUNSTATUS, "A");
            SaveServiceHelper.update(obj);
            // One estimate is started per scheme id. A non-numeric id throws
            // NumberFormatException, which innerExecute turns into ecorunstatus B before
            // rethrowing.
            String[] ecoSchemeIdArray = ecoSchemeId.split(",");
            List<String> logNumbers = new ArrayList<>(ecoSchemeIdArray.length);
            // 开始执行工程变更评估计划运算
            for (int i = 0; i < ecoSchemeIdArray.length; i++) {
                String ecoRunLogNumber = (String)DispatchServiceHelper.invokeBizService("mmc", "pdm", "IECNEstimateService",
                    "startEcnEstimate", new Object[] {ecoPlanOrg.getPkValue(), Long.parseLong(ecoSchemeIdArray[i]), "", ""});
                logNumbers.add(ecoRunLogNumber);
                log.warn(String.format("计划调度[%s]后台执行,工程变更评估运算[%s]", obj.getString("number"), ecoRunLogNumber));
                DynamicObject addNew = detail.getDynamicObjectCollection("entryentity").addNew();
                addNew.set("type", ResManager.loadKDString("工程变更评估", "BaseCalcRunningTask_5", "mmc-mrp-formplugin"));
                addNew.set("servicename", "IECNEstimateService");
                addNew.set("methodname", "startEcnEstimate");
                addNew.set("lognumber", ecoRunLogNumber);
                addNew.set("version", param.get("version"));
            }
            SaveServiceHelper.update(detail);
            // A value made only of commas yields no ids and fails the stage here, with a message
            // on the record.
            if (logNumbers.size() == 0) {
                obj.set("runstatus", "B");
                obj.set("ecorunstatus", "B");
                obj.set("mrpexp", ResManager.loadKDString("获取工程变更评估运算日志失败。", "BaseCalcRunningTask_22", "mmc-mrp-formplugin"));
                SaveServiceHelper.update(obj);
                return;
            } else {
                String currentRunStatus =
                    BusinessDataServiceHelper.loadSingle(obj.getPkValue(), "mrp_plandispatch", "id,runstatus").getString("runstatus");
                if ("D".equals(currentRunStatus)) {
                    obj.set("runstatus", "D");
                    SaveServiceHelper.update(obj);
                    stop();
                }
            }
            // 工程变更评估运算日志
            obj.set(H_ECORUNLOGID, String.join(",", logNumbers));
            obj.set(H_ECORUNSTATUS, "A");
            SaveServiceHelper.update(obj);
            boolean flag = true;
            String ecoRunLogNumber = "";
            String status = "";
            // Unlike the other stages, status A, B or C ends polling; B or C is failure and A
            // counts as success. As with requirement plans, the loop ends after a pass in which
            // every log finished, and status holds A or the reply of the last log that failed.
            while (flag) {
                synchronized (workerLock) {
                    workerLock.wait(5000);
                }
                int n = logNumbers.size();
                flag = false;
                status = "A";
                for (int i = 0; i < n; i++) {
                    String logStatus = (String)DispatchServiceHelper.invokeBizService("mmc", "pdm", "IECNEstimateService",
                        "getEcnEstimateLogStatus", new Object[] {logNumbers.get(i)});
                    if (!"ABC".contains(logStatus)) {
                        flag = true;
                    } else if (!"A".equals(logStatus)) {
                        status = logStatus;
                        ecoRunLogNumber = logNumbers.get(i);
                    }
                }
                String currentRunStatus =
                    BusinessDataServiceHelper.loadSingle(obj.getPkValue(), "mrp_plandispatch", "id,runstatus").getString("runstatus");
                if ("D".equals(currentRunStatus)) {
                    obj.set("runstatus", "D");
                    obj.set("ecorunstatus", "D");
                    SaveServiceHelper.update(obj);
                    stop();
                }
            }

            if ("BC".contains(status)) {
                obj.set("runstatus", "B");
                obj.set(H_ECORUNSTATUS, "B");
                // 工程变更评估运算日志
                obj.set(H_ECORUNLOGID, String.join(",", logNumbers));
                obj.set(H_MRPEXP, String.format(ResManager.loadKDString("工程变更评估运算失败,日志:%s", "BaseCalcRunningTask_23", "mmc-mrp-formplugin"), ecoRunLogNumber));
                SaveServiceHelper.update(obj);
                return;
            }
            // On success the log numbers stay in ecorunlogid, where checkIsRunData reads them on
            // the next start.
            obj.set(H_ECORUNSTATUS, "C");
            obj.set("ecorunlogid", String.join(",", logNumbers));
        } else {
            obj.set(H_ECORUNLOGID, "");
            obj.set(H_ECORUNSTATUS, "");
        }
    }

    /**
     * 初始化运算消息
     */
    public void initRunMsg(DynamicObject obj) {
        // Every stage status and log field is emptied and runstatus is set to A, then all are
        // saved at once, so checkIsRunData later sees only logs from this run; forecastlogid goes
        // back to 0 rather than empty.
        obj.set("dataversionlog", "");
        obj.set("dataversionstatus", "");

        obj.set("forecastplanstatus", "");
        obj.set("forecastplanlog", "");
        obj.set("forecastplanlogno", "");
        obj.set(H_FORECASTLOGNUMBER, "");

        obj.set("runstatus", "A");
        obj.set(H_FORECASTLOG, 0l);

        obj.set("dsplog", "");
        obj.set("dpsrunstatus", "");

        obj.set(H_FORECASTRUNSTATUS, "");
        obj.set(H_REQPLANLOG, "");
        obj.set(H_REQPLANRUNSTATUS, "");
        obj.set(H_MRPLOG, "");
        obj.set(H_MRPRUNSTATUS, "");
        obj.set(H_MRPEXP, "");

        obj.set(H_ECORUNSTATUS, "");
        obj.set(H_ECORUNLOGID, "");
        SaveServiceHelper.update(obj);
    }

    /**
     * 创建明细数据
     */
    private DynamicObject createDetail(DynamicObject obj) {
        // Any earlier detail record with the same number is deleted first, so each dispatch record
        // keeps one detail record that describes only its latest run.
        DeleteServiceHelper.delete("mrp_dispatchdetail", new QFilter[] {new QFilter("number", "=", obj.getString("number"))});
        DynamicObject detail = BusinessDataServiceHelper.newDynamicObject("mrp_dispatchdetail");
        detail.set("number", obj.get("number"));
        detail.set("name", obj.get("name"));
        detail.set("status", "C");
        detail.set("enable", "1");
        detail.set("creator", RequestContext.get().getCurrUserId());
        detail.set("createtime", new Date());
        SaveServiceHelper.save(new DynamicObject[] {detail});
        return detail;
    }

    /**
     * 检查是否运行数据
     */
    public boolean checkIsRunData(DynamicObject obj) {
        // Decides whether the previous run of the record is still busy. Stage logs are checked
        // only when a job id is set and a sch_task of that job is in status BEGIN, and the first
        // stage found running returns true. Otherwise, or when no stage is running, the job is
        // disabled, its tasks are closed and false lets the new run start.
        String jobId = obj.getString("jobid");
        if (!jobId.isEmpty()) {
            QFilter jobFilter = new QFilter("job.id", "=", jobId);
            QFilter beginFilter = new QFilter("status", "=", "BEGIN");
            if (QueryServiceHelper.exists("sch_task", new QFilter[] {jobFilter, beginFilter})) {
                // The data sync check asks queryDataSyncActionStatus, as the data sync stage does,
                // and treats a reply with status A as a sync still in progress.
                if (obj.getBoolean("isrunning") && obj.getDynamicObject("dataversion") != null) {
                    Map<String, Object> ret = (Map<String, Object>)DispatchServiceHelper.invokeBizService("mpscmm", "msplan", "IMMCDataSyncService",
                        "queryDataSyncActionStatus", new Object[] {obj.getDynamicObject("dataversion").getLong("id")});
                    if (ret.get("desc") != null) {
                        Map<String, Object> desc = (Map<String, Object>)ret.get("desc");
                        if ("A".equals(desc.get("status"))) {
                            return true;
                        }
                    }
                }
                // A status of B (calculating, as the forecast stage polls it) for any forecast plan
                // log counts as still running.
                if (!"".equals(obj.getString("forecastplanlogno"))) {
                    String[] logNumbers = obj.getString("forecastplanlogno").split(",");
                    for (int i = 0; i < logNumbers.length; i++) {
                        String status = (String)DispatchServiceHelper.invokeBizService("mmc", "mds", "IMdsForecastCalService",
                            "getCalculatingStatus", new Object[] {logNumbers[i]});
                        if ("B".equals(status)) {
                            return true;
                        }
                    }
                }
                // A DPS site status of B counts as still running.
                if (!"".equals(obj.getString("dsplog"))) {
                    String lstatus =
                        (String)DispatchServiceHelper.invokeBizService("mmc", "mds", "IMdsDPSSiteService", "getStatus", new Object[] {obj.getString("dsplog")});
                    if ("B".equals(lstatus)) {
                        return true;
                    }
                }
                // A setoff status of 2 or more counts as still running, the same boundary the
                // setoff poll uses.
                if (!"".equals(obj.getString(H_FORECASTLOG))) {
                    Long lstatus = (Long)DispatchServiceHelper.invokeBizService("mmc", "mds", "IMdsFNSetoffService", "getStatus",
                        new Object[] {obj.getLong(H_FORECASTLOG)});
                    if (lstatus.compareTo(2l) >= 0) {
                        return true;
                    }
                }
                // Every requirement plan log is asked, even after one has matched; any status
                // other than C, D or E (the ends the requirement plan stage polls for) counts as
                // still running.
                if (!"".equals(obj.getString(H_REQPLANLOG))) {
                    boolean flag = false;
                    String[] logNumbers = obj.getString(H_REQPLANLOG).split(",");
                    for (int i = 0; i < logNumbers.length; i++) {
                        String status = (String)DispatchServiceHelper.invokeBizService("mmc", "mds", "IMdsCalculatingPlanService",
                            "getCalculatingStatus", new Object[] {logNumbers[i]});
                        if (!"CDE".contains(status)) {
                            flag = true;
                        }
                    }
                    if (flag) {
                        return true;
                    }
                }
                // Each estimate log number is looked up among calculation logs whose
                // calculatestatus is D.
                if (!"".equals(obj.getString(H_ECORUNLOGID))) {
                    boolean flag = false;
                    String[] logNumbers = obj.getString(H_ECORUNLOGID).split(",");
                    for (int i = 0; i < logNumbers.length; i++) {
                        QFilter numberFilter = new QFilter("number", "=", logNumbers[i]);
                        QFilter statusFilter = new QFilter("calculatestatus", "=", "D");
                        if (QueryServiceHelper.exists(MRP_CACULATE_LOG, new QFilter[] {numberFilter, statusFilter})) {
                            flag = true;
                        }
                    }
                    if (flag) {
                        return true;
                    }
                }
                // An MRP log still in calculatestatus D, the starting value set in
                // calMrpByBizPlan, counts as still running.
                if (!"".equals(obj.getString(H_MRPLOG))) {
                    QFilter numberFilter = new QFilter("number", "=", obj.getString(H_MRPLOG));
                    QFilter statusFilter = new QFilter("calculatestatus", "=", "D");
                    if (QueryServiceHelper.exists(MRP_CACULATE_LOG, new QFilter[] {numberFilter, statusFilter})) {
                        return true;
                    }
                }
            }
            // 没有仍在运行的数据，停用调度作业并结束其任务
            ScheduleManager scheduleManager = ServiceFactory.getService(ScheduleManager.class);
            // Reached when no BEGIN task exists or no stage is running: the job is disabled
            // through ScheduleManager, and its task rows are set to COMPLETED by a direct update
            // on the sys route.
            scheduleManager.disableSchedule(jobId);
            DB.execute(DBRoute.of("sys"), "update T_SCH_TASK set fstatus = 'COMPLETED' where fjobid = ?", new Object[] {jobId});
        }
        // An empty job id skips all checks, so the record is treated as free to run.
        return false;
    }
}
