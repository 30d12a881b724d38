// J15: a forecast file imported through the import form base. No import form of the project ships, so a small
// parser of the example's own ("material,qty" lines) overrides dealData; the host's progress ticks drive the rest.
package kd.mmc.mrp.example;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.tempfile.TempFileCacheDownloadable;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.standin.FormView;
import kd.bos.standin.Store;
import kd.mmc.mrp.formplugin.forecast.AbstractForecastImportPlugin;

/**
 * Runs four import cases on one form opened under a parent: OK with no file, a file with bad rows
 * whose error workbook is read back, a file that throws, and a good file.
 */
public class AbstractForecastImportPluginExample {
    /** Rows without a material and a quantity are validation errors; a quantity that is no number fails the file. */
    static class CsvForecastImport extends AbstractForecastImportPlugin {
        /**
         * Reads the whole stream as UTF-8 lines, then for each line either adds a numbered
         * validation error or counts a success, and moves the progress bar. `Integer.parseInt`
         * runs only so that a non-numeric quantity throws; its result is dropped. The
         * `NumberFormatException` it throws is a `RuntimeException`, so it skips `setRowCache` and
         * `setCompleted` and goes to `setExceptionStack`.
         */
        @Override
        protected void dealData(InputStream in, long userId, List<String> validateErrors) {
            try {
                List<String> lines = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)).lines()
                        .collect(Collectors.toList());
                int success = 0;
                for (int i = 0; i < lines.size(); i++) {
                    String[] cells = lines.get(i).split(",");
                    // `String.split` drops trailing empty cells. So "M-3" yields one cell and
                    // fails the length test, while ",5" yields ["", "5"] and fails on the blank
                    // material.
                    if (cells.length < 2 || cells[0].trim().isEmpty()) {
                        validateErrors.add("row " + (i + 1) + ": material and quantity are required");
                    } else {
                        Integer.parseInt(cells[1].trim());
                        success++;
                    }
                    // Integer arithmetic always reaches exactly 100 on the last line; three lines
                    // give 34, 67, 100. An empty file never enters the loop, so a size of zero is
                    // never a divisor.
                    setProgress(1 + 99 * (i + 1) / lines.size());
                }
                // Records the total and successful line counts whether or not errors were found,
                // for example 3 and 1 for the three-line upload below.
                setRowCache(lines.size(), success);
                // Only an error-free file is marked completed here.
                if (validateErrors.isEmpty()) {
                    setCompleted();
                }
            } catch (RuntimeException e) {
                setExceptionStack(e);
            }
        }
    }

    public static void run() throws IOException, InterruptedException {
        Store.reset();
        // The parent plug-in prints what it receives when the import form closes under the
        // "import" action id registered below.
        AbstractFormPlugin parentPlugin = new AbstractFormPlugin() {
            @Override
            public void closedCallBack(ClosedCallBackEvent e) {
                System.out.println("parent got    " + e.getActionId() + " -> " + e.getReturnData());
            }
        };
        FormView parent = FormView.open("mrp_pur_fctdata", parentPlugin);
        FormShowParameter p = new FormShowParameter();
        p.setFormId("mrp_forecast_import");
        p.setCloseCallBack(new CloseCallBack(parentPlugin, "import"));
        FormView form = FormView.open(p, new CsvForecastImport(), parent);

        System.out.println("-- OK without a file");
        form.click("btn_ok");
        Example.show(form);

        System.out.println("-- a file with two bad rows of three");
        // Output lists accumulate on the view, so clearing them keeps the earlier case out of the
        // next show.
        form.notifications.clear();
        // One good line, one with a blank material and one without a quantity: two validation
        // errors and one success.
        form.upload("attachmentpanelap", "forecast.csv", bytes("M-1,10\n,5\nM-3\n"));
        ok(form);
        Example.show(form);
        form.click("btn_view");
        System.out.println("downloads     " + form.downloads);
        String url = form.downloads.get(0);
        TempFileCacheDownloadable cache = (TempFileCacheDownloadable) CacheFactory.getCommonCacheFactory().getTempFileCache();
        // The cache key is the text after "id=" in the download URL. The cached file is read as an
        // XLSX workbook, and the first cell of each row on its first sheet is printed.
        try (XSSFWorkbook book = new XSSFWorkbook(cache.get("temp", url.substring(url.indexOf("id=") + 3)).getInputStream())) {
            for (Row row : book.getSheetAt(0)) {
                System.out.println("error file    " + row.getCell(0).getStringCellValue());
            }
        }

        System.out.println("-- a file whose quantity is no number");
        // "ten" makes `parseInt` throw inside `dealData`, so this case takes the exception path.
        // The previous case's notifications are not cleared first.
        form.upload("attachmentpanelap", "forecast.csv", bytes("M-1,ten\n"));
        ok(form);
        System.out.println("message       " + form.messages.get(0).split("\n")[0]);

        System.out.println("-- a good file");
        form.notifications.clear();
        form.messages.clear();
        // Both lines are complete and numeric, so `dealData` counts two successes and reaches
        // `setCompleted`.
        form.upload("attachmentpanelap", "forecast.csv", bytes("M-1,10\nM-2,20\n"));
        ok(form);
        Example.show(form);
    }


    /** The user clicks OK; the host ticks the progress bar until the plug-in stops it. */
    private static void ok(FormView form) throws InterruptedException {
        form.click("btn_ok");
        form.progressTicks("progressbarap", 500);
    }

    /**
     * UTF-8 matches the charset `dealData` decodes with.
     */
    private static byte[] bytes(String content) {
        return content.getBytes(StandardCharsets.UTF_8);
    }
}
