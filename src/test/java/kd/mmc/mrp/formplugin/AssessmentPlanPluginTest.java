/*
 * Exercises the material-supply assessment form through FormView and Store. The startcaculate
 * operation is expected to save one mrp_assmaterial_log row, run it, and open it. It must refuse a
 * missing plan or a plan whose earlier log is still running. It asks first when a demand org's
 * calendar ends before the plan horizon. The plan and plan-scope lookups must offer only matching
 * records. Every test starts from an empty Store, and the helpers below insert orgs and plans,
 * open a fresh form and turn lookup events into id lists.
 */
package kd.mmc.mrp.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.standin.FormView;
import kd.bos.standin.Host;
import kd.bos.standin.Store;

/** The material-supply assessment run form. */
class AssessmentPlanPluginTest {
    @BeforeEach
    void reset() {
        Store.reset();
        // The code-rule parameter supplies the ASS- prefix that the first test expects at the
        // start of every generated log number.
        Host.PARAMS.put("coderule.mrp_assmaterial_log", "ASS-");
    }

    @Test
    void runSavesAndRunsTheLogThenOpensItAndANewFormKeepsTheSelection() {
        DynamicObject a = org("A");
        DynamicObject b = org("B");
        // The context org is A while the permitted list names B first, so the form's default org
        // follows the context org rather than the order of the permission list.
        RequestContext.set(1L, id(a));
        Host.PARAMS.put("perm.orgs.1", Arrays.asList(id(b), id(a)));
        DynamicObject plan = plan(b, "C", "1", "A");
        FormView form = open();
        assertEquals(id(a), form.getModel().getDataEntity().getLong("org"));
        form.setValue("org", id(b));
        form.setValue("plangram", id(plan));
        form.setValue("plandate", DynamicObject.toDate("2024-01-01"));
        form.setValue("isllc", true);
        form.doOperation("startcaculate");

        // Exactly one log row proves the operation saved once; the row carries the chosen org, the
        // plan's number AP, the isllc flag and the form key.
        List<DynamicObject> logs = Store.rows("mrp_assmaterial_log");
        assertEquals(1, logs.size());
        DynamicObject log = logs.get(0);
        assertTrue(log.getString("number").startsWith("ASS-"));
        assertEquals(id(b), log.getLong("createorg"));
        assertEquals("AP", log.getString("programnumber"));
        assertEquals(true, log.get("isllc"));
        assertEquals("mrp_assessmentplan", log.get("operatmodekey"));
        assertEquals("A", log.get("calculatestatus"));
        // After the run the form closes, and its last shown form opens the saved log by its
        // primary key.
        assertTrue(form.closed);
        FormShowParameter shown = form.shownForms.get(form.shownForms.size() - 1);
        assertEquals("mrp_assmaterial_log", shown.getFormId());
        assertEquals(log.getPkValue(), shown.getPkId());

        // A second form opened after the first closed starts with org B and the same plan, so the
        // last selection outlives the form that made it.
        FormView next = open();
        assertEquals(id(b), next.getModel().getDataEntity().getLong("org"));
        assertEquals(id(plan), next.getModel().getDataEntity().getLong("plangram"));
    }

    @Test
    void withoutPlanTipAndCancelled() {
        FormView form = open();
        // With no plan chosen the operation returns null and leaves a single tip as its only
        // notification.
        assertNull(form.doOperation("startcaculate"));
        assertEquals(Collections.singletonList("tip: 请填写物料供应评估方案。"), form.notifications);
    }

    @Test
    void planStillRunningIsRefused() {
        DynamicObject plan = plan(org("A"), "C", "1", "A");
        // A log of the same plan with status D counts as running; the log count stays at one
        // afterwards, so the refusal saved nothing.
        Store.insert("mrp_assmaterial_log", "plangram", id(plan), "calculatestatus", "D");
        FormView form = open();
        form.setValue("plangram", id(plan));
        assertNull(form.doOperation("startcaculate"));
        assertTrue(form.notifications.get(0).startsWith("error: 该物料供应评估方案存在正在运行的计划"));
        assertEquals(1, Store.rows("mrp_assmaterial_log").size());
    }

    @Test
    void calendarEndingBeforeTheHorizonAsksAndOnlyYesRuns() {
        DynamicObject a = org("A");
        DynamicObject late = org("Late");
        DynamicObject plan = plan(a, "C", "1", "A");
        // Worked case: 30 days of horizon from 2024-01-01 reach past A's last calendar date
        // 2024-01-20 but not Late's 2024-12-31, so only org A is named in the single confirmation.
        plan.set("planoutlook", 30);
        for (DynamicObject o : new DynamicObject[] {a, late}) {
            plan.getDynamicObjectCollection("orgentryentity").addNew().set("entrydemandorg", o);
            DynamicObject cal = Store.newObject("mpdm_calendar");
            cal.set("createorg", o);
            cal.getDynamicObjectCollection("entryentity").addNew().set("date", DynamicObject.toDate(o == a ? "2024-01-20" : "2024-12-31"));
            Store.save(cal);
        }
        Store.save(plan);
        RequestContext.set(1L, id(a));
        FormView form = open();
        form.setValue("plangram", id(plan));
        form.setValue("plandate", DynamicObject.toDate("2024-01-01"));
        form.doOperation("startcaculate");
        assertEquals(1, form.confirmTexts.size());
        assertTrue(form.confirmTexts.get(0).startsWith("组织“A”存在"), form.confirmTexts.get(0));

        // No saves nothing and keeps the form open; a later Yes to the same question saves and
        // runs the log and closes the form.
        form.answerConfirm(MessageBoxResult.No);
        assertTrue(Store.rows("mrp_assmaterial_log").isEmpty());
        assertFalse(form.closed);
        form.answerConfirm(MessageBoxResult.Yes);
        assertEquals("A", Store.rows("mrp_assmaterial_log").get(0).get("calculatestatus"));
        assertTrue(form.closed);
    }

    @Test
    void lookupsOfPlanAndPlanScopeAreFiltered() {
        DynamicObject a = org("A");
        // Only this plan matches org A, status C, enable 1 and type A; each other plan differs in
        // exactly one of these, and the row with the fixed id matches all four yet is still not
        // offered.
        DynamicObject good = plan(a, "C", "1", "A");
        plan(org("X"), "C", "1", "A");
        plan(a, "A", "1", "A");
        plan(a, "C", "0", "A");
        plan(a, "C", "1", "B");
        Store.insert("mrp_materialplan", "id", 2157497166455669760L, "createorg", a, "status", "C", "enable", "1", "type", "A");
        DynamicObject s1 = Store.insert("msplan_planscope", "number", "S1");
        DynamicObject s2 = Store.insert("msplan_planscope", "number", "S2");
        Store.insert("msplan_planscope", "number", "S3");
        // The scope entries are s1 twice, an empty one and s2, and the lookup offers s1 and s2
        // once each in entry order; S3 is never referenced and so never offered.
        for (DynamicObject s : new DynamicObject[] {s1, s1, null, s2}) {
            good.getDynamicObjectCollection("orgentryentity").addNew().set("entryplanscope", s);
        }
        Store.save(good);
        RequestContext.set(1L, id(a));
        FormView form = open();
        assertEquals(Collections.singletonList(id(good)), ids(form.openLookup("plangram")));
        form.setValue("plangram", id(good));
        assertEquals(Arrays.asList(id(s1), id(s2)), ids(form.openLookup("planscope")));

        // With the org cleared the plan lookup is cancelled and the form asks for the planning org
        // first.
        form.setValue("org", null);
        assertTrue(form.openLookup("plangram").isCancel());
        assertEquals(Collections.singletonList("error: 请先录入计划组织。"), form.notifications);
    }

    private static FormView open() {
        return FormView.open("mrp_assessmentplan", new AssessmentPlanPlugin());
    }

    private static DynamicObject org(String name) {
        return Store.insert("bos_org", "name", name, "fisplan", true);
    }

    private static DynamicObject plan(DynamicObject org, String status, String enable, String type) {
        // Every plan has number AP, which the first test finds copied into the log's
        // programnumber.
        return Store.insert("mrp_materialplan", "number", "AP", "createorg", org, "status", status, "enable", enable, "type", type);
    }

    private static long id(DynamicObject o) {
        return DynamicObject.toLong(o);
    }

    private static List<Long> ids(BeforeF7SelectEvent e) {
        // The lookup rows are mapped to ids so that assertions compare both membership and order.
        return FormView.lookupRows(e).stream().map(DynamicObject::toLong).collect(Collectors.toList());
    }
}
