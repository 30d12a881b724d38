/*
 * Plug-in of the adjustment-suggestion import dialog mrp_adjustimport, attached by
 * AdjustSuggestPlugin by class name. Its OK button reads the .xlsx file uploaded to the attachment
 * panel, laid out as the export writes it (AdjustSuggestExportPlugin.COLUMNS), and writes the
 * adjusted date, its status and the cause of each listed suggestion of the run caculatelogid.
 * Rows of other runs or unknown ids are skipped. The dialog then closes, and the report refills
 * its grid in its close callback.
 */
package kd.mmc.mrp.formplugin.adjust;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.tempfile.TempFileCacheDownloadable;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.mmc.mrp.business.helper.AdjustSuggestHelper;

public class AdjustSuggestImportPlugin extends AbstractFormPlugin {

    private static final String BTNOK = "btnok";
    private static final String ATTACHMENTPANEL = "attachmentpanel";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(BTNOK);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        if (!BTNOK.equals(((Control) evt.getSource()).getKey())) {
            return;
        }
        AttachmentPanel panel = this.getControl(ATTACHMENTPANEL);
        List<Map<String, Object>> files = panel.getAttachmentData();
        if (files.isEmpty()) {
            this.getView().showTipNotification(ResManager.loadKDString("请先上传文件。", "AdjustSuggestImportPlugin_0", "mmc-mrp-formplugin"));
            return;
        }
        long logId = ((Number) this.getView().getFormShowParameter().getCustomParam("caculatelogid")).longValue();
        int count;
        try (InputStream in = open((String) files.get(0).get("url")); XSSFWorkbook workbook = new XSSFWorkbook(in)) {
            count = importRows(workbook.getSheetAt(0), logId);
        } catch (IOException | ParseException e) {
            throw new KDBizException("import failed:" + e.getMessage());
        }
        this.getView().showSuccessNotification(String.format(ResManager.loadKDString("成功导入%s条调整建议。",
                "AdjustSuggestImportPlugin_1", "mmc-mrp-formplugin"), count));
        this.getView().close();
    }

    private int importRows(Sheet sheet, long logId) throws ParseException {
        List<String> columns = Arrays.asList(AdjustSuggestExportPlugin.COLUMNS);
        int count = 0;
        for (int r = 1; r <= sheet.getLastRowNum(); r++) {
            Row row = sheet.getRow(r);
            String id = row == null ? "" : text(row.getCell(columns.indexOf("id")));
            DynamicObject adjust = id.isEmpty() ? null : BusinessDataServiceHelper.loadSingle(Long.valueOf(id), "mrp_adjustsuggest",
                "caculatelog, origindate, adjustdate, adjustsuggest, adjustcause");
            if (adjust == null || adjust.getLong("caculatelog") != logId) {
                continue;
            }
            Cell dateCell = row.getCell(columns.indexOf("adjustdate"));
            Date adjustDate = dateCell != null && dateCell.getCellType() == CellType.NUMERIC && DateUtil.isCellDateFormatted(dateCell)
                ? dateCell.getDateCellValue() : text(dateCell).isEmpty() ? null
                : new SimpleDateFormat(AdjustSuggestExportPlugin.DATE_PATTERN).parse(text(dateCell));
            adjustDate = day(adjustDate);
            Date originDate = day(adjust.getDate("origindate"));
            // The same status the report gives an edited date: none, later than the original, or not later.
            char status = adjustDate == null ? '0' : originDate == null || adjustDate.compareTo(originDate) > 0 ? '1' : '2';
            adjust.set("adjustdate", adjustDate);
            adjust.set("adjustsuggest", status);
            adjust.set("adjustcause", text(row.getCell(columns.indexOf("adjustcause"))));
            SaveServiceHelper.update(adjust);
            count++;
        }
        return count;
    }

    /** The uploaded file behind an attachment url "...?configKey=..&id=.." of the temporary file cache. */
    private static InputStream open(String url) {
        Map<String, String> query = new HashMap<>();
        for (String pair : url.substring(url.indexOf('?') + 1).split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
        }
        TempFileCacheDownloadable cache = (TempFileCacheDownloadable) CacheFactory.getCommonCacheFactory().getTempFileCache();
        return cache.get(query.get("configKey"), query.get("id")).getInputStream();
    }

    private static Date day(Date date) {
        return date == null ? null : AdjustSuggestHelper.getFormDate(date, AdjustSuggestExportPlugin.DATE_PATTERN);
    }

    private static String text(Cell cell) {
        return cell == null ? "" : new DataFormatter().formatCellValue(cell).trim();
    }
}
