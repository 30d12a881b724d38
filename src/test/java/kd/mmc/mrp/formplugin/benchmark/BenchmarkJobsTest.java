/*
 * Drives the benchmark calculation plugins through the in-memory host and Store, then checks the
 * rows they write and the forms they open. Both ways of starting a calculation end in
 * assertLogOpened. One way is the exec form's exec operation and the other is the configuration
 * list's calc operation. In each case there must be one BENCHMARK log with status A that records
 * the org, the scheme and the calling form id, and that log must be the first form shown, in edit
 * mode. The result form's lookup, the result list's links and its operations are each checked
 * against rows built in the test.
 */
package kd.mmc.mrp.formplugin.benchmark;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.standin.FormView;
import kd.bos.standin.Host;
import kd.bos.standin.Store;

/** The benchmark calculation forms and lists, run through the stand-in host. */
class BenchmarkJobsTest {
    @BeforeEach
    void reset() {
        // Some tests count rows, such as the check that no log was written, so each test needs an
        // emptied store.
        Store.reset();
    }

    /**
     * Opens the result list with fromlog_id set to the given value and returns the default values
     * the filter plugin placed on the first filter column.
     */
    private static List<Object> logFilterDefault(Object fromLogId) {
        ListShowParameter p = new ListShowParameter();
        p.setFormId("mrp_benchmarkresult");
        p.setCustomParam("fromlog_id", fromLogId);
        return FormView.openList(p, new BenchmarkBillLogFilterPlugin()).filterColumns.get(0).getDefaultValues();
    }

    @Test
    void logFilterTakesThePassedLogElseTheNewestSuccessfulBenchmarkLog() {
        // With no logs stored, the default is an empty list, not null.
        assertEquals(Collections.emptyList(), logFilterDefault(null));
        // Of the four logs only the first two qualify: the third has status B and the fourth has
        // run type MRP, so the later-inserted qualifying log is the expected default.
        DynamicObject older = Store.insert("mrp_benchmark_log", "runtype", "BENCHMARK", "calculatestatus", "A");
        DynamicObject newest = Store.insert("mrp_benchmark_log", "runtype", "BENCHMARK", "calculatestatus", "A");
        Store.insert("mrp_benchmark_log", "runtype", "BENCHMARK", "calculatestatus", "B");
        Store.insert("mrp_benchmark_log", "runtype", "MRP", "calculatestatus", "A");
        // The defaults hold id strings taken from getString("id"), while fromlog_id receives the
        // raw pk value.
        assertEquals(Collections.singletonList(newest.getString("id")), logFilterDefault(null));
        // A passed log id takes precedence over a newer qualifying log.
        assertEquals(Collections.singletonList(older.getString("id")), logFilterDefault(older.getPkValue()));
    }

    private static void assertLogOpened(FormView view, DynamicObject org, DynamicObject scheme, String formId) {
        DynamicObject log = Store.rows("mrp_benchmark_log").get(0);
        assertEquals("BENCHMARK", log.getString("runtype"));
        assertEquals("A", log.getString("calculatestatus"));
        assertEquals(org.getPkValue(), log.getDynamicObject("createorg").getPkValue());
        assertEquals(scheme.getPkValue(), log.getDynamicObject("plangram").getPkValue());
        // Both the exec form and the list's calc operation record mrp_benchmark_clac here.
        assertEquals(formId, log.getString("operatmodekey"));
        FormShowParameter shown = view.shownForms.get(0);
        assertEquals("mrp_benchmark_log", shown.getFormId());
        assertEquals(log.getPkValue(), shown.getPkId());
        assertEquals(OperationStatus.EDIT, shown.getStatus());
    }

    @Test
    void execFormDefaultsTheOrgClearsTheSchemeOnOrgChangeAndRunsTheCalculation() {
        DynamicObject plantA = Store.insert("bos_org", "name", "Plant A");
        DynamicObject plantB = Store.insert("bos_org", "name", "Plant B");
        DynamicObject scheme = Store.insert("mrp_benchmarkset", "number", "BMS-01");
        // With the permitted orgs given in this order, the form defaults scheduling_org to the
        // first one, Plant A.
        Host.PARAMS.put("perm.orgs.1", Arrays.asList(plantA.getPkValue(), plantB.getPkValue()));
        FormView form = FormView.open("mrp_benchmark_clac", new BenchmarkExecPlugin());
        assertEquals(plantA.getPkValue(), ((DynamicObject) form.getModel().getValue("scheduling_org")).getPkValue());

        // Choosing another org after a scheme is set clears the scheme, so the scheme is set again
        // before exec.
        form.setValue("scheduling_scheme", scheme.getPkValue());
        form.setValue("scheduling_org", plantB.getPkValue());
        assertNull(form.getModel().getValue("scheduling_scheme"));

        form.setValue("scheduling_scheme", scheme.getPkValue());
        form.setValue("plandate", DynamicObject.toDate("2024-05-01"));
        form.doOperation("exec");
        assertLogOpened(form, plantB, scheme, "mrp_benchmark_clac");
        // The plan date is set as a Date and read back from the log as a yyyy-MM-dd string.
        assertEquals("2024-05-01", Store.rows("mrp_benchmark_log").get(0).getString("plandate"));
        assertTrue(form.closed);
        // After exec the form is closed and no loading state is left behind.
        assertNull(form.loading);
    }

    /**
     * Builds one detail requirement bill for a log, one entry per array of material, top material
     * and material attribute; the org fills both reqorg and interassistorg so the rows match the
     * result row's orgs.
     */
    private static void detail(DynamicObject log, DynamicObject org, Object[][] rows) {
        DynamicObject detail = Store.newObject("mrp_benchmarkdetail_req");
        detail.set("logid", log);
        for (Object[] r : rows) {
            DynamicObject row = detail.getDynamicObjectCollection("entryentity").addNew();
            row.set("material", r[0]);
            row.set("topmaterial", r[1]);
            row.set("reqorg", org);
            row.set("interassistorg", org);
            row.set("materialattr", r[2]);
        }
        Store.save(detail);
    }

    @Test
    void confirmedBenchmarkLookupOffersTheDetailMaterialsAndTheParent() {
        DynamicObject org = Store.insert("bos_org", "name", "Plant A");
        DynamicObject parent = Store.insert("bd_material", "number", "PARENT");
        DynamicObject alt = Store.insert("bd_material", "number", "ALT");
        DynamicObject virtual = Store.insert("bd_material", "number", "VIRTUAL");
        DynamicObject other = Store.insert("bd_material", "number", "OTHER");
        DynamicObject log = Store.insert("mrp_benchmark_log");
        DynamicObject otherLog = Store.insert("mrp_benchmark_log");
        // material, top material, material attribute; rows of another log or parent do not count
        detail(log, org, new Object[][] {{alt, parent, "10040"}, {alt, parent, "10040"}, {virtual, parent, "10020"}, {other, alt, "10040"}});
        detail(otherLog, org, new Object[][] {{other, parent, "10040"}});
        // The result row's own material is the parent that the detail rows name as their top
        // material.
        DynamicObject result = Store.insert("mrp_benchmarkresult", "logid", log, "material", parent, "reqorg", org, "interassistorg", org);
        BillShowParameter p = new BillShowParameter();
        p.setFormId("mrp_benchmarkresult");
        p.setPkId(result.getPkValue());
        FormView form = FormView.open(p, new BenchmarkResultEditPlugin(), null);
        List<String> offered = FormView.lookupRows(form.openLookup("confirmbenchmark")).stream()
            .map(m -> m.getString("number")).collect(Collectors.toList());
        // The parent comes first, then ALT once even though two rows carry it, and VIRTUAL is
        // absent because its row has attribute 10020.
        assertEquals(Arrays.asList("PARENT", "ALT"), offered);
    }

    @Test
    void resultListLinksOpenTheirPlansReadOnlyAndOperationsRefresh() {
        DynamicObject benchmark = Store.insert("mpdm_benchmark", "number", "BMK-01");
        DynamicObject plan = Store.insert("mpdm_replaceplan", "number", "RP-01");
        DynamicObject result = Store.insert("mrp_benchmarkresult", "benchmark", benchmark, "replaceplan", plan);
        DynamicObject bare = Store.insert("mrp_benchmarkresult");
        FormView list = FormView.openList("mrp_benchmarkresult", new BenchmarkResultListPlugin());
        // A result row with neither benchmark nor replaceplan opens nothing from either link.
        list.listHyperLinkClick("benchmark_number", bare.getPkValue());
        list.listHyperLinkClick("replaceplan_number", bare.getPkValue());
        assertEquals(0, list.shownForms.size());

        list.listHyperLinkClick("benchmark_number", result.getPkValue());
        list.listHyperLinkClick("replaceplan_number", result.getPkValue());
        // Each link opens its own plan type by the pk stored on the result row, in the order the
        // links were clicked.
        assertEquals(Arrays.asList("mpdm_benchmark", "mpdm_replaceplan"), list.shownForms.stream().map(FormShowParameter::getFormId).collect(Collectors.toList()));
        assertEquals(Arrays.asList(benchmark.getPkValue(), plan.getPkValue()), list.shownForms.stream().map(FormShowParameter::getPkId).collect(Collectors.toList()));
        assertTrue(list.shownForms.stream().allMatch(f -> f.getStatus() == OperationStatus.VIEW));

        list.doOperation("confirm");
        list.doOperation("syncbenchmark");
        // Each of confirm and syncbenchmark is followed by a refresh of the list.
        assertEquals(Arrays.asList("confirm", "refresh", "syncbenchmark", "refresh"), list.operations);
    }

    /** The configuration list with the host's calc operation on the selected rows. */
    private static FormView setList(Long mainOrg, Object... pks) {
        FormView list = FormView.openList("mrp_benchmarkset", new BenchmarkSetListPlugin());
        if (mainOrg != null) {
            list.selectedMainOrgIds.add(mainOrg);
        }
        for (Object pk : pks) {
            list.selectedRows.add(new ListSelectedRow(pk));
        }
        list.doOperation("calc");
        return list;
    }

    @Test
    void setListCalculatesOneRowForTheListsMainOrg() {
        DynamicObject org = Store.insert("bos_org", "name", "Plant A");
        DynamicObject scheme = Store.insert("mrp_benchmarkset", "number", "BMS-01");
        // Main org ids are passed as Long, the same type selectedMainOrgIds receives.
        FormView list = setList(org.getLong("id"), scheme.getPkValue());
        assertLogOpened(list, org, scheme, "mrp_benchmark_clac");
        // A successful calculation raises no notification.
        assertEquals(Collections.emptyList(), list.notifications);
    }

    @Test
    void setListRefusesSeveralRowsAndAMissingOrUnknownOrg() {
        DynamicObject org = Store.insert("bos_org", "name", "Plant A");
        DynamicObject scheme = Store.insert("mrp_benchmarkset", "number", "BMS-01");
        DynamicObject second = Store.insert("mrp_benchmarkset", "number", "BMS-02");
        // Two selected rows are refused with a single error and no calculation.
        assertEquals(Collections.singletonList("error: 每一次只能选择一行数据进行操作。"),
            setList(org.getLong("id"), scheme.getPkValue(), second.getPkValue()).notifications);
        // Both a missing main org and an id matching no bos_org row give the same org error and
        // open no form.
        for (Long mainOrg : new Long[] {null, 999L}) {
            FormView list = setList(mainOrg, scheme.getPkValue());
            assertEquals(Collections.singletonList("error: 未获取到业务组织。"), list.notifications);
            assertEquals(0, list.shownForms.size());
        }
        // None of the refused runs wrote a log.
        assertEquals(0, Store.rows("mrp_benchmark_log").size());
    }
}
