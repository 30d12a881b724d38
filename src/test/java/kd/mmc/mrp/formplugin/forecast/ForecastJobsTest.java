/*
 * Tests the forecast import base plugin through LineImport, whose outcome depends only on the text
 * lines of the uploaded file, and tests PurForecastOperate's release and unrelease. An import
 * starts with an upload to attachmentpanelap and a click on btn_ok. The base plugin then calls
 * dealData while progressbarap ticks. A clean file closes the form and hands "true" to the
 * parent's close callback. Validation errors produce a count notice and reveal btn_view, which
 * downloads an xlsx error sheet. An exception is shown as a message and leaves the form open for
 * another attempt. The release test checks per-entry status rules, error texts and the fields
 * written on success.
 */
package kd.mmc.mrp.formplugin.forecast;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.tempfile.TempFileCacheDownloadable;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.standin.FormView;
import kd.bos.standin.Store;
import kd.mmc.mrp.common.result.PurForecastOperationPram;
import kd.mmc.mrp.common.result.PurForecastOperationResult;
import kd.mmc.mrp.formplugin.forecast.operate.PurForecastOperate;

/** The forecast import base form, through a parser of the test's own, and the purchase forecast publish. */
class ForecastJobsTest {
    /** "ok" lines pass, other lines are validation errors, "boom" fails the file. */
    static class LineImport extends AbstractForecastImportPlugin {
        /**
         * Records the user id the base plugin passes in, so the test can compare it with the
         * request context user.
         */
        long userId;

        @Override
        protected void dealData(InputStream in, long userId, List<String> validateErrors) {
            this.userId = userId;
            try {
                // Reads the whole upload as UTF-8 lines, so "ok\nok" yields two lines.
                List<String> lines = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)).lines()
                        .collect(Collectors.toList());
                for (String line : lines) {
                    if ("boom".equals(line)) {
                        throw new IllegalStateException("unreadable file");
                    }
                    // Each line other than "ok" adds exactly one error, so the error count equals
                    // the number of bad lines.
                    if (!"ok".equals(line)) {
                        validateErrors.add("bad " + line);
                    }
                }
                // Reports total and successful rows: "ok\nx\ny" gives 3 and 1, which the notice
                // shows as one imported and two failed.
                setRowCache(lines.size(), lines.size() - validateErrors.size());
                // Completion is signalled only for an error-free file; otherwise the base plugin
                // works from validateErrors.
                if (validateErrors.isEmpty()) {
                    setCompleted();
                }
            } catch (RuntimeException e) {
                // Hands the caught exception to the base plugin, which shows it as a message
                // instead of closing the form.
                setExceptionStack(e);
            }
        }
    }

    @BeforeEach
    void reset() {
        Store.reset();
    }

    private static FormView open(LineImport plugin, FormView parent, AbstractFormPlugin parentPlugin) {
        FormShowParameter p = new FormShowParameter();
        p.setFormId("mrp_forecast_import");
        // Without a parent plugin no close callback is set; otherwise the callback uses the action
        // id "import".
        p.setCloseCallBack(parentPlugin == null ? null : new CloseCallBack(parentPlugin, "import"));
        return FormView.open(p, plugin, parent);
    }


    /**
     * Clicks OK and lets the progress bar tick up to 200 times; the bar must have stopped by then,
     * meaning the import finished within those ticks.
     */
    private static void ok(FormView form) throws InterruptedException {
        form.click("btn_ok");
        form.progressTicks("progressbarap", 200);
        assertFalse(((ProgressBar) form.getControl("progressbarap")).isRunning());
    }

    private static XSSFSheet downloadedErrors(FormView form) throws IOException {
        form.click("btn_view");
        // Takes the newest download URL; the temp-file cache key is the text after "id=", which
        // skips three characters.
        String url = form.downloads.get(form.downloads.size() - 1);
        TempFileCacheDownloadable cache = (TempFileCacheDownloadable) CacheFactory.getCommonCacheFactory().getTempFileCache();
        return new XSSFWorkbook(cache.get("temp", url.substring(url.indexOf("id=") + 3)).getInputStream()).getSheetAt(0);
    }

    @Test
    void importRunsOnAWorkerAndHandsCompletionToTheParent() throws InterruptedException {
        // The user id 5 set here is the one that must reach dealData.
        RequestContext.set(5L, 100L);
        Object[] got = new Object[1];
        AbstractFormPlugin parentPlugin = new AbstractFormPlugin() {
            @Override
            public void closedCallBack(ClosedCallBackEvent e) {
                got[0] = e.getReturnData();
            }
        };
        FormView parent = FormView.open("mrp_pur_fctdata", parentPlugin);
        LineImport plugin = new LineImport();
        FormView form = open(plugin, parent, parentPlugin);
        form.upload("attachmentpanelap", "f.txt", bytes("ok\nok"));
        ok(form);
        assertEquals(5L, plugin.userId);
        // The parent's closedCallBack receives "true" as the return data.
        assertEquals("true", got[0]);
        assertTrue(form.closed);
    }

    @Test
    void okWithoutUploadTipsAndDoesNotStart() {
        FormView form = open(new LineImport(), null, null);
        form.click("btn_ok");
        // Without an upload, OK only shows a tip, and neither the bar nor a loading state starts.
        assertEquals(Collections.singletonList("tip: 请先上传文件"), form.notifications);
        assertFalse(((ProgressBar) form.getControl("progressbarap")).isRunning());
        assertNull(form.loading);
    }

    @Test
    void validationErrorsGiveCountsAndADownloadableErrorFile() throws Exception {
        FormView form = open(new LineImport(), null, null);
        // btn_view stays hidden until an import produces errors.
        assertEquals(false, form.visible.get("btn_view"));
        form.upload("attachmentpanelap", "f.txt", bytes("ok\nx\ny"));
        ok(form);
        assertEquals("error: 导入成功1条，失败2条，点击查看详情查询错误日志。", form.notifications.get(0));
        assertEquals(true, form.visible.get("btn_view"));
        XSSFSheet sheet = downloadedErrors(form);
        // Downloading the error file hides btn_view again.
        assertEquals(false, form.visible.get("btn_view"));
        assertEquals("错误原因", sheet.getRow(0).getCell(0).getStringCellValue());
        assertEquals(IndexedColors.RED.index, sheet.getRow(0).getCell(0).getCellStyle().getFont().getColor());
        // Row 0 holds the red header and each error takes one row after it, so two errors end at
        // row 2.
        assertEquals(2, sheet.getLastRowNum());
        assertEquals("bad y", sheet.getRow(2).getCell(0).getStringCellValue());

        // With 1001 bad lines the sheet keeps the header, the first 1000 errors in rows 1 to 1000
        // and a truncation note in row 1001; with no line passing, the notice is the one without
        // counts.
        form.upload("attachmentpanelap", "f.txt", bytes(String.join("\n", Collections.nCopies(1001, "x"))));
        ok(form);
        assertEquals("error: 导入失败，点击查看详情查询错误日志。", form.notifications.get(1));
        sheet = downloadedErrors(form);
        assertEquals(1001, sheet.getLastRowNum());
        assertEquals("bad x", sheet.getRow(1000).getCell(0).getStringCellValue());
        assertEquals("...错误信息过多，仅展示前1000条", sheet.getRow(1001).getCell(0).getStringCellValue());
    }

    @Test
    void anExceptionShowsItsMessageAndTheNextOkStartsAFreshWorker() throws InterruptedException {
        FormView form = open(new LineImport(), null, null);
        form.upload("attachmentpanelap", "f.txt", bytes("boom"));
        ok(form);
        // The message starts with the exception's toString followed by ": ".
        assertTrue(form.messages.get(0).startsWith("java.lang.IllegalStateException: unreadable file: "));
        assertNull(form.loading);
        assertFalse(form.closed);
        // A good file after the failure completes normally, so the failed run left nothing
        // blocking a new one.
        form.upload("attachmentpanelap", "f.txt", bytes("ok"));
        ok(form);
        assertEquals("true", form.returnedData);
        assertTrue(form.closed);

        // an exception the parser does not catch itself is shown too
        FormView failing = open(new LineImport() {
            @Override
            protected void dealData(InputStream in, long userId, List<String> validateErrors) {
                throw new KDBizException("no forecast rows");
            }
        }, null, null);
        failing.upload("attachmentpanelap", "f.txt", bytes("ok"));
        ok(failing);
        assertTrue(failing.messages.get(0).contains("no forecast rows"));
    }

    @Test
    void releasePublishesUnsplitEntriesAndUnreleaseReverses() {
        DynamicObject bill = Store.newObject("mrp_pur_fctdata");
        DynamicObjectCollection entries = bill.getDynamicObjectCollection("entryentity");
        Map<Object, String> names = new HashMap<>();
        // Each pair is ispublished and issplited; names maps the entries' pks to M0 through M3 in
        // order.
        for (String[] s : new String[][] {{"0", "N"}, {"0", "Y"}, {"1", "N"}, {"0", "N"}}) {
            DynamicObject e = entries.addNew();
            e.set("ispublished", s[0]);
            e.set("issplited", s[1]);
            names.put(e.getPkValue(), "M" + names.size());
        }
        Store.save(bill);
        Object e0 = entries.get(0).getPkValue();
        Object e2 = entries.get(2).getPkValue();
        // Only the first three entries are requested, so the fourth is never touched.
        List<Object> ids = Arrays.asList(e0, entries.get(1).getPkValue(), e2);
        Date when = new Date();

        // 7 and 8 are the publisher and modifier ids; the two strings after the dates appear
        // inside the error messages.
        PurForecastOperationResult released = PurForecastOperate.execute("release", names, ids,
                new PurForecastOperationPram(7L, when, 8L, when, "未发布", "发布"));
        OperationResult r = released.getOperationResult();
        // The returned entries follow the order of ids and include the ones that failed.
        assertEquals(ids, released.getEntries().stream().map(DynamicObject::getPkValue).collect(Collectors.toList()));
        // Only e0, unpublished and unsplit, passes; e1 fails on its split state and e2 on its
        // publish state, while the bill count covers all three requested ids.
        assertEquals(Collections.singletonList(e0), r.getSuccessPkIds());
        assertEquals(3, r.getBillCount());
        // Each error message starts with the entry's name from names and a colon.
        assertEquals(Arrays.asList("M1:拆分状态不为未拆分，不允许进行“发布”。", "M2:发布状态必须为未发布才能发布。"),
                r.getAllErrorInfo().stream().map(OperateErrorInfo::getMessage).collect(Collectors.toList()));
        DynamicObject done = released.getEntries().get(0);
        assertEquals("1", done.getString("ispublished"));
        assertEquals(Arrays.asList(7L, when, 8L, when), Arrays.asList(done.get("publisher.id"),
                done.get("publish_time"), done.get("lastmodifier.id"), done.get("lastdatetime")));

        // Unrelease passes no publisher or publish time and still finds e0 unpublished, so
        // release's change exists only in the entries it returned.
        PurForecastOperationResult unreleased = PurForecastOperate.execute("unrelease", names, Arrays.asList(e0, e2),
                new PurForecastOperationPram(null, null, 8L, when, "已发布", "取消发布"));
        assertEquals(Collections.singletonList(e2), unreleased.getOperationResult().getSuccessPkIds());
        // e2, published from the start, is set back to "0".
        assertEquals("0", unreleased.getEntries().get(1).getString("ispublished"));
        assertEquals("M0:发布状态必须为已发布才能取消发布。",
                unreleased.getOperationResult().getAllErrorInfo().get(0).getMessage());
    }

    private static byte[] bytes(String content) {
        return content.getBytes(StandardCharsets.UTF_8);
    }
}
