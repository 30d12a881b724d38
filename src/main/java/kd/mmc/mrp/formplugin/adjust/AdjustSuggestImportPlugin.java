/*
 * Plug-in of the adjustment-suggestion import dialog mrp_adjustimport, attached by
 * AdjustSuggestPlugin by class name. Its OK button reads the .xlsx file uploaded to the attachment
 * panel, laid out as the export writes it (AdjustSuggestExportPlugin.COLUMNS), and writes the
 * adjusted date, its status and the cause of each listed suggestion of the run caculatelogid.
 * Each row is checked as the report checks an edited date: a row of another run or an unknown id,
 * an unreadable date, a date before today or equal to the original date is refused, the others
 * are saved. The result gives the count saved and each refused row by its row number and reason.
 * The dialog then closes, and the report refills its grid in its close callback.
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

import org.apache.poi.UnsupportedFileFormatException;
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
import kd.bos.form.MessageTypes;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.mmc.mrp.business.helper.AdjustSuggestHelper;

public class AdjustSuggestImportPlugin extends AbstractFormPlugin {

	private static final Log log = LogFactory.getLog(AdjustSuggestImportPlugin.class);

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
		int count = 0;
		StringBuilder refused = new StringBuilder();
		try (InputStream in = open((String) files.get(0).get("url")); XSSFWorkbook workbook = new XSSFWorkbook(in)) {
			Sheet sheet = workbook.getSheetAt(0);
			for (int r = 1; r <= sheet.getLastRowNum(); r++) {
				Row row = sheet.getRow(r);
				if (row == null) {
					continue;
				}
				String reason = importRow(row, logId);
				if (reason == null) {
					count++;
				} else {
					// The row number as the spreadsheet shows it, the header being row 1.
					refused.append(String.format(ResManager.loadKDString("第%1$s行：%2$s", "AdjustSuggestImportPlugin_4",
						"mmc-mrp-formplugin"), r + 1, reason)).append('\n');
				}
			}
		} catch (IOException | UnsupportedFileFormatException e) {
			log.error(e);
			throw new KDBizException("import failed:" + e.getMessage());
		}
		String result = String.format(ResManager.loadKDString("成功导入%s条调整建议。", "AdjustSuggestImportPlugin_1", "mmc-mrp-formplugin"), count);
		if (refused.length() == 0) {
			this.getView().showSuccessNotification(result);
		} else {
			this.getView().showMessage(result, refused.toString(), MessageTypes.Default);
		}
		this.getView().close();
	}

	/**
	 * Checks one row by the rules of the report's own date edit and saves it. Returns why the row is
	 * refused, or null when it was saved.
	 */
	private static String importRow(Row row, long logId) {
		List<String> columns = Arrays.asList(AdjustSuggestExportPlugin.COLUMNS);
		String id = text(row.getCell(columns.indexOf("id")));
		DynamicObject adjust = id.matches("\\d{1,18}") ? BusinessDataServiceHelper.loadSingle(Long.valueOf(id), "mrp_adjustsuggest",
			"caculatelog, origindate, adjustdate, adjustsuggest, adjustcause") : null;
		if (adjust == null || adjust.getLong("caculatelog") != logId) {
			return ResManager.loadKDString("调整建议不存在或不属于当前计划运算号。", "AdjustSuggestImportPlugin_2", "mmc-mrp-formplugin");
		}
		Cell dateCell = row.getCell(columns.indexOf("adjustdate"));
		Date adjustDate;
		try {
			adjustDate = day(dateCell != null && dateCell.getCellType() == CellType.NUMERIC && DateUtil.isCellDateFormatted(dateCell)
				? dateCell.getDateCellValue() : text(dateCell).isEmpty() ? null
				: new SimpleDateFormat(AdjustSuggestExportPlugin.DATE_PATTERN).parse(text(dateCell)));
		} catch (ParseException e) {
			return String.format(ResManager.loadKDString("调整可用日期%s无法识别。", "AdjustSuggestImportPlugin_3", "mmc-mrp-formplugin"), text(dateCell));
		}
		Date originDate = day(adjust.getDate("origindate"));
		if (adjustDate != null && adjustDate.compareTo(day(new Date())) < 0) {
			return ResManager.loadKDString("调整可用日期不能小于当前日期。", "AdjustSuggestPlugin_1", "mmc-mrp-formplugin");
		}
		if (adjustDate != null && adjustDate.equals(originDate)) {
			return ResManager.loadKDString("调整可用日期不能等于原可用日期。", "AdjustSuggestPlugin_2", "mmc-mrp-formplugin");
		}
		// The same status the report gives an edited date: none, later than the original, or not later.
		char status = adjustDate == null ? '0' : originDate == null || adjustDate.compareTo(originDate) > 0 ? '1' : '2';
		adjust.set("adjustdate", adjustDate);
		adjust.set("adjustsuggest", status);
		adjust.set("adjustcause", text(row.getCell(columns.indexOf("adjustcause"))));
		SaveServiceHelper.update(adjust);
		return null;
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
