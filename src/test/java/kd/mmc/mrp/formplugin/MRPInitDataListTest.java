/*
 * Runs the MRP init-data list with MRPInitDataList and checks the planning-org filter, the
 * init_config operation and the rules of the init operation. Each test seeds init items of the
 * current org with initstatus 0 and selects them, and a successful init turns an item's status to
 * 1. Init needs one planning org. An enabled gross-demand definition drops the GrossDemand item.
 * An org without function 05 loses PlanProgramModule. A calc plan configuration with status C asks
 * before AlgoModule is initialised. MTOStrategy is ignored with a tip.
 */
package kd.mmc.mrp.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.field.ComboItem;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.FormView;
import kd.bos.standin.Host;
import kd.bos.standin.Query;
import kd.bos.standin.Store;

/** The MRP init-data list, run through the stand-in host. */
class MRPInitDataListTest {
    /**
     * The single success notification an init run leaves when it has initialised at least one
     * item.
     */
    private static final String SUCCESS = "success: 初始化成功。";
    private static final String GROSS_MSG = "毛需求定义存在可用的数据，不进行初始化操作。";
    /**
     * Tests reassign this field to switch orgs; list() and select() read it at the time they are
     * called.
     */
    private DynamicObject org;

    @BeforeEach
    void reset() {
        Store.reset();
        // The default org is an enabled planning org with functions 01 and 05; a later test shows
        // that without 05 the plan program item fails for want of an inventory function.
        org = orgRecord(true, true, "01,05");
    }

    private static DynamicObject orgRecord(boolean plan, boolean enable, String functions) {
        return Store.insert("bos_org", "name", "Org", "fisplan", plan, "enable", enable, "orgfunctions", functions);
    }

    private FormView list() {
        FormView view = FormView.openList("mrp_initdata", new MRPInitDataList());
        // The org becomes the list's selected main org; a test that clears this selection sees
        // init cancelled.
        view.selectedMainOrgIds.add(org.getLong("id"));
        return view;
    }

    /** Seeds an init item of the org, not initialised, and selects it in the list. */
    private long select(FormView view, String kind) {
        // Each seeded item belongs to the current org, starts uninitialised and is added to the
        // list selection, so several calls select several items.
        Object id = Store.insert("mrp_initdata", "org", org, "inittype", kind, "initstatus", "0").getPkValue();
        view.selectedRows.add(new ListSelectedRow(id));
        return (Long) id;
    }

    private static String status(long item) {
        return Store.load("mrp_initdata", item).getString("initstatus");
    }

    @Test
    void orgFilterOffersPlanOrgsThenInitConfigAndInitRunBothItems() {
        // other keeps the org made in setup and the new org becomes the context org; the third org
        // is left out of the permission list, one is disabled and one is not a planning org.
        DynamicObject other = org;
        org = orgRecord(true, true, "05");
        orgRecord(true, true, "05"); // not permitted
        DynamicObject disabled = orgRecord(true, false, "05");
        DynamicObject notPlan = orgRecord(false, true, "05");
        Host.PARAMS.put("perm.orgs.1", Arrays.asList(other.getLong("id"), org.getLong("id"), disabled.getLong("id"), notPlan.getLong("id")));
        RequestContext.set(1L, org.getLong("id"));
        FormView view = list();
        CommonFilterColumn column = (CommonFilterColumn) view.filterColumns.get(0);
        // The combo lists permitted orgs that are enabled planning orgs, in permission-list order,
        // and defaults to the context org.
        assertEquals(Arrays.asList(other.getPkValue().toString(), org.getPkValue().toString()),
            column.getComboItems().stream().map(ComboItem::getValue).collect(Collectors.toList()));
        assertEquals(Collections.singletonList(org.getPkValue().toString()), column.getDefaultValues());
        // Of five orgs the lookup's own filter admits four, all but notPlan, so this lookup
        // filters on the planning flag without checking permission or the enable flag.
        List<DynamicObject> offered = Query.records("bos_org", view.openFilterLookup("org.id").getCustomQFilters().toArray(new QFilter[0]));
        assertEquals(4, offered.size());
        assertFalse(offered.stream().anyMatch(o -> o.getPkValue().equals(notPlan.getPkValue())));

        // init_config is followed by a refresh and leaves five init items for the org.
        view.doOperation("init_config");
        assertEquals(Arrays.asList("init_config", "refresh"), view.operations);
        assertEquals(5, view.listRows().size());
        for (DynamicObject row : view.listRows()) {
            if (Arrays.asList("GrossDemand", "AlgoModule").contains(row.getString("inittype"))) {
                view.selectedRows.add(new ListSelectedRow(row.getPkValue()));
            }
        }
        view.doOperation("init");
        assertEquals(Arrays.asList("AlgoModule", "GrossDemand"), view.listRows().stream()
            .filter(r -> "1".equals(r.getString("initstatus"))).map(r -> r.getString("inittype")).collect(Collectors.toList()));
        assertTrue(view.confirms.isEmpty());
        assertEquals(Collections.singletonList(SUCCESS), view.notifications);
    }

    @Test
    void initWithoutOnePlanningOrgIsCancelledWithATip() {
        FormView view = list();
        // With no main org selected init is refused with a tip before any operation is recorded,
        // while an operation of another type still runs.
        view.selectedMainOrgIds.clear();
        select(view, "GrossDemand");
        view.doOperation("init");
        assertEquals(Collections.singletonList("tip: 请选择“计划组织”。"), view.notifications);
        assertTrue(view.operations.isEmpty());
        // an operation of another type runs without a planning org
        view.doOperation("refresh", "refresh");
        assertEquals(Collections.singletonList("refresh"), view.operations);
    }

    @Test
    void anEnabledGrossDemandDefinitionDropsThatItem() {
        // An enabled definition of the org makes a mixed selection ask first; Yes then initialises
        // only the program item and leaves GrossDemand at 0.
        Store.insert("mrp_grossdemand_define", "createorg", org, "enable", "1");
        FormView view = list();
        long gross = select(view, "GrossDemand");
        long program = select(view, "PlanProgramModule");
        view.doOperation("init");
        assertTrue(view.confirmTexts.get(0).startsWith(GROSS_MSG));
        view.answerConfirm(MessageBoxResult.Yes);
        assertEquals("0", status(gross));
        assertEquals("1", status(program));

        FormView only = list();
        select(only, "GrossDemand");
        only.doOperation("init");
        // When GrossDemand is the only item the message is shown outright, with no question and no
        // operation run.
        assertEquals(Collections.singletonList(GROSS_MSG), only.messages);
        assertTrue(only.confirms.isEmpty() && only.operations.isEmpty());
    }

    @Test
    void anOrgWithoutInventoryFunctionDropsThePlanProgramItem() {
        org = orgRecord(true, true, "01");
        FormView view = list();
        long program = select(view, "PlanProgramModule");
        long gross = select(view, "GrossDemand");
        view.doOperation("init");
        // The missing inventory function fails only the program item, with an error, while
        // GrossDemand in the same run is still initialised.
        assertEquals(Collections.singletonList("error: 当前组织无库存职能，无法生成当前组织的库存供应策略，计划方案-模型初始化失败。"), view.notifications);
        assertEquals("0", status(program));
        assertEquals("1", status(gross));

        // a run answered No leaves its message behind for no later run
        Store.insert("mrp_grossdemand_define", "createorg", org, "enable", "1");
        view.notifications.clear();
        view.selectedRows.clear();
        select(view, "GrossDemand");
        select(view, "PlanProgramModule");
        select(view, "QTAlgoModule");
        view.doOperation("init");
        view.answerConfirm(MessageBoxResult.No);
        org = orgRecord(true, true, "01,05");
        view.selectedMainOrgIds.set(0, org.getLong("id"));
        view.selectedRows.clear();
        select(view, "QTAlgoModule");
        view.doOperation("init");
        assertEquals(Collections.singletonList(SUCCESS), view.notifications);

        // nor does a run that had nothing left to initialise
        org = orgRecord(true, true, "01");
        view.selectedMainOrgIds.set(0, org.getLong("id"));
        view.selectedRows.clear();
        select(view, "PlanProgramModule");
        select(view, "MTOStrategy");
        view.doOperation("init");
        view.notifications.clear();
        view.selectedRows.clear();
        select(view, "QTAlgoModule");
        view.doOperation("init");
        assertEquals(Collections.singletonList(SUCCESS), view.notifications);
    }

    @Test
    void anAuditedCalcPlanConfigurationAsksFirst() {
        // Only the configuration with status C is named in the question, so the global plan
        // appears and the simulation plan with status A does not.
        calcPlanConfig("C", "mrp_globalplan");
        calcPlanConfig("A", "mrp_simulation");
        FormView view = list();
        long algo = select(view, "AlgoModule");
        view.doOperation("init");
        assertTrue(view.confirmTexts.get(0).contains("【全局计划】") && !view.confirmTexts.get(0).contains("【模拟计划】"));
        // No keeps the item at 0 with no notification; a later Yes to the same question
        // initialises it and reports success.
        view.answerConfirm(MessageBoxResult.No);
        assertEquals("0", status(algo));
        assertTrue(view.notifications.isEmpty());
        view.answerConfirm(MessageBoxResult.Yes);
        assertEquals("1", status(algo));
        assertEquals(Collections.singletonList(SUCCESS), view.notifications);
    }

    private void calcPlanConfig(String status, String runType) {
        // The configuration needs an entry row holding the run type, so it is built and filled
        // before being saved.
        DynamicObject config = Store.newObject("mrp_calplanconfig");
        config.set("createorg", org);
        config.set("status", status);
        config.set("enable", "1");
        config.getDynamicObjectCollection("entryentity").addNew().set("runtype", runType);
        Store.save(config);
    }

    @Test
    void theStrategyItemIsIgnoredWithATip() {
        FormView view = list();
        long mto = select(view, "MTOStrategy");
        long gross = select(view, "GrossDemand");
        view.doOperation("init");
        // MTOStrategy stays at 0 with its tip coming before the success, while GrossDemand in the
        // same run is initialised.
        assertEquals(Arrays.asList("tip: 制造策略不进行初始化操作，忽略该初始化项。", SUCCESS), view.notifications);
        assertEquals("0", status(mto));
        assertEquals("1", status(gross));
    }
}
