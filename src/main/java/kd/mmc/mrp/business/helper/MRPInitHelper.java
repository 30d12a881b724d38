/*
 * Initialises the MRP configuration and base data of a planning org from the mrp_initdata items.
 * initConfigData gives the org one init item of each kind (status "0"); initMrpData sets up the data of
 * the chosen items (calc-plan configurations for the algorithm models, a gross demand definition) and
 * records those items as initialised (status "1").
 */
package kd.mmc.mrp.business.helper;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.mmc.mrp.common.enums.InitContextEnum;

public class MRPInitHelper {
    private static final String MRP_INITDATA = "mrp_initdata";
    private static final String CALC_PLAN_CONFIG = "mrp_calplanconfig";
    /** Run types of the algorithm model (global, simulation, bill, material and master production plan). */
    private static final String[] ALGO_RUN_TYPES = {"mrp_globalplan", "mrp_simulation", "mrp_selectbillplan",
        "mrp_selectmaterialplan", "mps_plancalcwizard"};
    /** Run type of the kit analysis model. */
    private static final String[] QT_ALGO_RUN_TYPES = {"mrp_cps_runner"};

    /** Gives the org the init items it does not have yet, one per kind, not initialised. */
    public static void initConfigData(Long orgId) {
        for (InitContextEnum kind : InitContextEnum.values()) {
            QFilter filter = new QFilter("org", "=", orgId).and(new QFilter("inittype", "=", kind.name()));
            if (!QueryServiceHelper.exists(MRP_INITDATA, new QFilter[] {filter})) {
                DynamicObject item = BusinessDataServiceHelper.newDynamicObject(MRP_INITDATA);
                item.set("org", orgId);
                item.set("inittype", kind.name());
                item.set("initstatus", "0");
                SaveServiceHelper.save(new DynamicObject[] {item});
            }
        }
    }

    /**
     * Initialises the given items, and the calc-plan item when its id is not 0, for the org and records
     * them as initialised. A run type that already has an audited, enabled calc-plan configuration keeps
     * it; the manufacturing strategy item is never initialised.
     */
    public static void initMrpData(Long orgId, List<Long> initItemIds, long calcPlanItemId, String appId) {
        Set<Long> ids = new LinkedHashSet<>(initItemIds);
        if (calcPlanItemId != 0L) {
            ids.add(calcPlanItemId);
        }
        DynamicObject[] items = BusinessDataServiceHelper.load(MRP_INITDATA, "id,inittype,initstatus",
            new QFilter[] {new QFilter("id", "in", ids)});
        for (DynamicObject item : items) {
            InitContextEnum kind = InitContextEnum.fromName(item.getString("inittype"));
            if (kind == null || kind == InitContextEnum.MTOStrategy) {
                continue;
            }
            if (kind == InitContextEnum.AlgoModule) {
                initCalcPlanConfig(orgId, ALGO_RUN_TYPES);
            } else if (kind == InitContextEnum.QTAlgoModule) {
                initCalcPlanConfig(orgId, QT_ALGO_RUN_TYPES);
            } else if (kind == InitContextEnum.GrossDemand) {
                DynamicObject define = BusinessDataServiceHelper.newDynamicObject("mrp_grossdemand_define");
                define.set("createorg", orgId);
                define.set("enable", "1");
                SaveServiceHelper.save(new DynamicObject[] {define});
            }
            item.set("initstatus", "1");
        }
        SaveServiceHelper.save(items);
    }

    /** Adds an audited, enabled calc-plan configuration for each run type that has none in the org. */
    private static void initCalcPlanConfig(Long orgId, String[] runTypes) {
        for (String runType : runTypes) {
            QFilter filter = new QFilter("createorg", "=", orgId).and(new QFilter("status", "=", "C"))
                .and(new QFilter("enable", "=", "1")).and(new QFilter("entryentity.runtype", "=", runType));
            if (QueryServiceHelper.exists(CALC_PLAN_CONFIG, new QFilter[] {filter})) {
                continue;
            }
            DynamicObject config = BusinessDataServiceHelper.newDynamicObject(CALC_PLAN_CONFIG);
            config.set("createorg", orgId);
            config.set("status", "C");
            config.set("enable", "1");
            config.getDynamicObjectCollection("entryentity").addNew().set("runtype", runType);
            SaveServiceHelper.save(new DynamicObject[] {config});
        }
    }
}
