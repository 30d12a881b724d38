/*
 * Opens the adjustment-suggestion report with AdjustSuggestPlugin over three calculation logs of
 * plan 7. It checks that the latest non-simulation run is shown and that cell edits are saved at
 * once under the date rules. Older runs must be locked, paging must work and bill numbers must
 * link to their bills. Release must respect data mutex locks, and an Excel export must come back
 * in through import. Store and MutexFactory are cleared before each test, and user 2, Bob, is
 * stored so lock messages can name him.
 */
package kd.mmc.mrp.formplugin.adjust;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.tempfile.TempFileCacheDownloadable;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mutex.MutexFactory;
import kd.bos.report.ReportShowParameter;
import kd.bos.standin.FormView;
import kd.bos.standin.Store;
import kd.mmc.mrp.business.helper.AdjustSuggestHelper;

/** The adjustment-suggestion report, run through the stand-in host. */
class AdjustSuggestPluginTest {
    /**
     * Key of the report's entry grid, used for rows, links and selection.
     */
    private static final String ROWS = "entryentitys";
    private DynamicObject oldRun;
    private DynamicObject run;

    @BeforeEach
    void seed() {
        Store.reset();
        MutexFactory.clear();
        // the last run is the one started last, though it was saved first
        run = Store.insert("mrp_caculate_log", "number", "MRP-2", "plangram", 7L, "startdate", day(-1));
        oldRun = Store.insert("mrp_caculate_log", "number", "MRP-1", "plangram", 7L, "startdate", day(-2));
        Store.insert("mrp_caculate_log", "number", "SIM", "plangram", 7L, "startdate", day(0), "operatmodekey", "mrp_simulation");
        Store.insert("bos_usergroup_user", "id", 2L, "name", "Bob");
    }

    private static Date day(int days) {
        // Shifts now by whole days of 86400000 ms and cuts the result to the day through the
        // yyyy-MM-dd pattern, so dates from separate calls compare equal.
        return AdjustSuggestHelper.getFormDate(new Date(System.currentTimeMillis() + days * 86400000L), "yyyy-MM-dd");
    }

    private long suggest(DynamicObject log, String billno) {
        // Every suggestion starts with original date day(5) and adjustsuggest 0, giving fixed
        // references for the date rules.
        return (Long) Store.insert("mrp_adjustsuggest", "caculatelog", log, "billno", billno, "origindate", day(5), "adjustsuggest", '0').getPkValue();
    }

    private static FormView report() {
        ReportShowParameter p = new ReportShowParameter();
        p.setFormId("mrp_adjustsuggestrpt");
        p.setCustomParam("formId", "mrp_adjustsuggest");
        FormView view = FormView.open(p, new AdjustSuggestPlugin(), null);
        // The query fills the grid before any test reads or edits it.
        view.query();
        return view;
    }

    private static Object cell(FormView view, String field, int row) {
        return view.getModel().getValue(field, row);
    }

    private static List<String> billnos(FormView view) {
        List<String> out = new ArrayList<>();
        view.getModel().getEntryEntity(ROWS).forEach(r -> out.add(r.getString("billno")));
        return out;
    }

    private static DynamicObject stored(long id) {
        return Store.load("mrp_adjustsuggest", id);
    }

    @Test
    void lastRunIsShownAndEditsAreSavedAtOnce() {
        long first = suggest(run, "PO-1");
        long second = suggest(run, "PO-2");
        long undated = (Long) Store.insert("mrp_adjustsuggest", "caculatelog", run, "billno", "PO-3", "adjustsuggest", '0').getPkValue();
        suggest(oldRun, "PO-OLD");
        FormView view = report();
        assertEquals("MRP-2", ((DynamicObject) view.getModel().getValue("planno")).getString("number"));
        assertEquals(Arrays.asList("PO-1", "PO-2", "PO-3"), billnos(view));

        // Each edit reaches Store at once: row 0 gets the date, adjustsuggest 1 and dealer 1, and
        // row 1's cause never touches row 0, whose cause stays an empty string.
        view.setValue("adjustdate", day(10), 0);
        view.setValue("adjustcause", "supplier late", 1);
        assertEquals(day(10), stored(first).getDate("adjustdate"));
        assertEquals("1", stored(first).getString("adjustsuggest"));
        assertEquals(1L, stored(first).getLong("dealer"));
        assertEquals("supplier late", stored(second).getString("adjustcause"));
        assertEquals("", stored(first).getString("adjustcause"));
        assertTrue(view.notifications.isEmpty());

        // a cause pasted into a row that is not the focused one is saved to that row
        view.getModel().setValue("adjustcause", "pasted", 0);
        assertEquals("pasted", stored(first).getString("adjustcause"));
        assertEquals("supplier late", stored(second).getString("adjustcause"));
        // a row without an original date takes any adjusted date as later
        view.setValue("adjustdate", day(10), 2);
        assertEquals("1", stored(undated).getString("adjustsuggest"));
    }

    @Test
    void aPastOrUnchangedDateIsClearedAndNotSaved() {
        long id = suggest(run, "PO-1");
        FormView view = report();
        // Yesterday is before today and is refused; day(5) plus one hour falls on the original day
        // and is refused as equal; in both cases the cell is cleared and Store keeps no date.
        view.setValue("adjustdate", day(-1), 0);
        view.setValue("adjustdate", new Date(day(5).getTime() + 3600000L), 0);
        assertEquals(Arrays.asList("tip: 调整可用日期不能小于当前日期。", "tip: 调整可用日期不能等于原可用日期。"), view.notifications);
        assertNull(cell(view, "adjustdate", 0));
        assertNull(stored(id).get("adjustdate"));
        assertEquals("0", stored(id).getString("adjustsuggest"));
    }

    @Test
    void anOlderRunIsHistoricalAndLocked() {
        long id = suggest(oldRun, "PO-OLD");
        FormView view = report();
        // Choosing MRP-1 loads only its rows and disables release and import.
        view.setValue("planno", oldRun.getPkValue());
        assertEquals(Collections.singletonList("PO-OLD"), billnos(view));
        assertEquals(Boolean.FALSE, view.enabled.get("release"));
        assertEquals(Boolean.FALSE, view.enabled.get("import"));

        // On a historical run the edit is not saved, and release is refused with its own tip and
        // no result message.
        view.setValue("adjustdate", day(10), 0);
        ((EntryGrid) view.getControl(ROWS)).selectRows(0);
        view.doOperation("release");
        assertEquals(Arrays.asList("tip: 当前计划运算号已经成为历史数据，本次修改不会保存。", "tip: 当前计划运算号已经成为历史数据，不允许进行释放。"), view.notifications);
        assertNull(stored(id).get("adjustdate"));
        assertTrue(view.messages.isEmpty());
    }

    @Test
    void pagingShowsTheNextRows() {
        for (String billno : new String[] {"PO-1", "PO-2", "PO-3"}) {
            suggest(run, billno);
        }
        FormView view = report();
        // With page size 2 over three rows, page 1 holds PO-1 and PO-2, back moves to page 2
        // holding PO-3, and head returns to page 1.
        view.setValue("pagesize", "2");
        assertEquals(Arrays.asList("PO-1", "PO-2"), billnos(view));
        view.click("back");
        assertEquals(Collections.singletonList("PO-3"), billnos(view));
        assertEquals(2, view.getModel().getValue("pageindex"));
        view.click("head");
        assertEquals(Arrays.asList("PO-1", "PO-2"), billnos(view));
    }

    @Test
    void theBillnoLinkOpensTheBillByBillnoOrNumber() {
        DynamicObject order = Store.insert("pm_purorderbill", "billno", "PO-9");
        DynamicObject calendar = Store.insert("mpdm_calendar", "number", "CAL-9");
        // The purchase order is found by billno and the calendar by number, and each link opens
        // its record in view status.
        Store.insert("mrp_adjustsuggest", "caculatelog", run, "billno", "PO-9", "billtype", Store.insert("bos_entityobject", "number", "pm_purorderbill"));
        Store.insert("mrp_adjustsuggest", "caculatelog", run, "billno", "CAL-9", "billtype", Store.insert("bos_entityobject", "number", "mpdm_calendar"));
        FormView view = report();
        view.hyperLinkClick(ROWS, "billno", 0, null);
        view.hyperLinkClick(ROWS, "billno", 1, null);
        assertEquals(Arrays.asList("pm_purorderbill", order.getPkValue(), OperationStatus.VIEW), shown(view.shownForms.get(0)));
        assertEquals(Arrays.asList("mpdm_calendar", calendar.getPkValue(), OperationStatus.VIEW), shown(view.shownForms.get(1)));
    }

    private static List<Object> shown(FormShowParameter p) {
        return Arrays.asList(p.getFormId(), p.getPkId(), p.getStatus());
    }

    @Test
    void releaseMarksTheSelectedRows() {
        long first = suggest(run, "PO-1");
        suggest(run, "PO-2");
        FormView view = report();
        view.doOperation("release");
        // Without a selected row release shows only a tip.
        assertEquals(Collections.singletonList("tip: 请至少选中一条调整建议数据。"), view.notifications);

        ((EntryGrid) view.getControl(ROWS)).selectRows(0, 1);
        view.doOperation("release");
        // Both rows report success in one message, and the lock taken on the first row is gone
        // afterwards.
        assertEquals(Collections.singletonList("release结果 | 第1行数据释放成功。\n第2行数据释放成功。\n"), view.messages);
        assertEquals(Boolean.TRUE, cell(view, "releasestatus", 1));
        assertTrue(stored(first).getBoolean("releasestatus"));
        assertTrue(MutexFactory.createDataMutex().getLockInfo(String.valueOf(first), "mrp", "mrp_adjustsuggest").isEmpty());
    }

    private static void lockByBob(long id) {
        // User 2 in org 100 takes an EDIT lock, and the context is reset so that the report runs
        // as the default user.
        RequestContext.set(2L, 100L);
        MutexFactory.createDataMutex().require(String.valueOf(id), "mrp", "mrp_adjustsuggest", "EDIT", true);
        RequestContext.reset();
    }

    @Test
    void aRowLockedByAnotherUserAsksToReleaseTheRest() {
        long free = suggest(run, "PO-1");
        lockByBob(suggest(run, "PO-2"));
        FormView view = report();
        ((EntryGrid) view.getControl(ROWS)).selectRows(0, 1);
        view.doOperation("release");
        // One of two selected rows is locked by Bob, so the question counts one row.
        assertEquals(Collections.singletonList("存在1条数据正在进行release操作，是否继续release其他数据?"), view.confirmTexts);
        // No releases nothing, not even the free row.
        view.answerConfirm(MessageBoxResult.No);
        assertTrue(view.messages.isEmpty());
        assertTrue(!stored(free).getBoolean("releasestatus"));

        view.doOperation("release");
        // Yes releases only the free row, and the locked row's releasestatus cell stays null.
        view.answerConfirm(MessageBoxResult.Yes);
        assertEquals(Collections.singletonList("release结果 | 第1行数据释放成功。\n"), view.messages);
        assertTrue(stored(free).getBoolean("releasestatus"));
        assertNull(cell(view, "releasestatus", 1));
    }

    @Test
    void allRowsLockedShowOnlyTheLockMessages() {
        lockByBob(suggest(run, "PO-1"));
        FormView view = report();
        ((EntryGrid) view.getControl(ROWS)).selectRows(0);
        view.doOperation("specialmatrelease");
        // When every selected row is locked there is no question, only a failure message naming
        // Bob.
        assertEquals(Collections.singletonList("specialmatrelease结果 | 第1行失败,失败信息为Bob正在编辑该记录，请稍后再试或者联系管理员。。\n"), view.messages);
        assertTrue(view.confirmTexts.isEmpty());
    }

    /**
     * The dialog is the last form the parent showed, opened with the plug-in class named in its
     * form configuration and with the report as its parent.
     */
    private static FormView dialog(FormView parent) throws Exception {
        FormShowParameter p = parent.shownForms.get(parent.shownForms.size() - 1);
        String plugin = p.getFormConfig().getPlugins().get(0).getClassName();
        return FormView.open(p, (AbstractFormPlugin) Class.forName(plugin).getDeclaredConstructor().newInstance(), parent);
    }

    @Test
    void exportWithAnEmptyGridTips() {
        FormView view = report();
        view.doOperation("export");
        // An empty grid gives a tip and opens no export dialog.
        assertEquals(Collections.singletonList("tip: 无数据可导出。"), view.notifications);
        assertTrue(view.shownForms.isEmpty());
    }

    @Test
    void exportedRowsImportedWithAChangedDateAreSavedAndShown() throws Exception {
        long id = suggest(run, "PO-1");
        suggest(run, "PO-2");
        FormView view = report();
        view.doOperation("export");
        FormView export = dialog(view);
        // OK writes the workbook to the temp file cache, and the key after the last = of the
        // download URL reads it back.
        export.click("btnok");
        TempFileCacheDownloadable files = (TempFileCacheDownloadable) CacheFactory.getCommonCacheFactory().getTempFileCache();
        String url = export.downloads.get(0);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = files.get("temp", url.substring(url.lastIndexOf('=') + 1)).getInputStream(); XSSFWorkbook book = new XSSFWorkbook(in)) {
            Sheet sheet = book.getSheetAt(0);
            // Last row index 2 means a header plus two rows; column 1 holds the bill number and
            // column 4 takes the adjusted date as yyyy-MM-dd text.
            assertEquals(2, sheet.getLastRowNum());
            assertEquals("Bill number", sheet.getRow(0).getCell(1).getStringCellValue());
            assertEquals("PO-2", sheet.getRow(2).getCell(1).getStringCellValue());
            sheet.getRow(1).getCell(4).setCellValue(new SimpleDateFormat("yyyy-MM-dd").format(day(9)));
            book.write(out);
        }

        view.doOperation("import");
        FormView imp = dialog(view);
        imp.upload("attachmentpanel", "a.xlsx", out.toByteArray());
        // After the upload and OK, the changed date of row 1 is saved and also shown in the
        // report's first row.
        imp.click("btnok");
        assertEquals(day(9), stored(id).getDate("adjustdate"));
        assertEquals("1", stored(id).getString("adjustsuggest"));
        assertEquals(day(9), cell(view, "adjustdate", 0));
    }

    @Test
    void importSavesTheGoodRowsAndNamesEachRefusedRow() throws Exception {
        long good = suggest(run, "PO-1");
        long[] refused = {suggest(run, "PO-2"), suggest(run, "PO-3"), suggest(run, "PO-4"), suggest(oldRun, "PO-OLD")};
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // Sheet rows 2 to 7 hold a good date, unreadable text, a past date, the original date, a
        // row of the older run and id 0, so the refusals are reported as rows 3 to 7.
        String[][] rows = {{"id", "adjustdate"}, {"" + good, format.format(day(9))}, {"" + refused[0], "next week"},
            {"" + refused[1], format.format(day(-3))}, {"" + refused[2], format.format(day(5))}, {"" + refused[3], format.format(day(9))}, {"0", ""}};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (XSSFWorkbook book = new XSSFWorkbook()) {
            Sheet sheet = book.createSheet();
            for (int r = 0; r < rows.length; r++) {
                sheet.createRow(r).createCell(0).setCellValue(rows[r][0]);
                sheet.getRow(r).createCell(4).setCellValue(rows[r][1]);
            }
            book.write(out);
        }
        FormView view = report();
        view.doOperation("import");
        FormView imp = dialog(view);
        imp.upload("attachmentpanel", "a.xlsx", out.toByteArray());
        imp.click("btnok");
        assertEquals(Collections.singletonList("成功导入1条调整建议。 | 第3行：调整可用日期next week无法识别。\n第4行：调整可用日期不能小于当前日期。\n"
            + "第5行：调整可用日期不能等于原可用日期。\n第6行：调整建议不存在或不属于当前计划运算号。\n第7行：调整建议不存在或不属于当前计划运算号。\n"), imp.messages);
        assertEquals(day(9), stored(good).getDate("adjustdate"));
        for (long id : refused) {
            assertNull(stored(id).get("adjustdate"));
        }
        // Import closes its dialog and refreshes the report, which now shows the imported date.
        assertTrue(imp.closed);
        assertEquals(day(9), cell(view, "adjustdate", 0));
    }
}
