/*
 * Plug-in of the adjustment-suggestion export dialog mrp_adjustexport, attached by
 * AdjustSuggestPlugin by class name. Its OK button writes the suggestions of the run chosen on the
 * report (the parent form) to an .xlsx file, one row each under a header row of the report grid's
 * column captions, and hands the file to the user to download. With the custom param model =
 * "true" the file is the import template: the header row only.
 */
package kd.mmc.mrp.formplugin.adjust;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EventObject;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;

public class AdjustSuggestExportPlugin extends AbstractFormPlugin {

	private static final Log log = LogFactory.getLog(AdjustSuggestExportPlugin.class);

	/** The columns of the file: keys of the report grid's fields. AdjustSuggestImportPlugin reads the same. */
	static final String[] COLUMNS = {"id", "billno", "billtype", "origindate", "adjustdate", "adjustcause"};
	static final String DATE_PATTERN = "yyyy-MM-dd";
	private static final String BTNOK = "btnok";

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		this.addClickListeners(BTNOK);
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		if (BTNOK.equals(((Control) evt.getSource()).getKey())) {
			boolean template = "true".equals(this.getView().getFormShowParameter().getCustomParam("model"));
			this.getView().download(writeFile(template));
			this.getView().close();
		}
	}

	/** Writes the workbook and saves it in the temporary file cache; returns its download url. */
	private String writeFile(boolean template) {
		String entityId = this.getView().getFormShowParameter().getCustomParam("entityId");
		DynamicObjectType grid = MetadataServiceHelper.getDataEntityType(entityId).getEntries().get("entryentitys");
		try (XSSFWorkbook workbook = new XSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
			Sheet sheet = workbook.createSheet();
			Row head = sheet.createRow(0);
			for (int i = 0; i < COLUMNS.length; i++) {
				IDataEntityProperty property = grid == null ? null : grid.findProperty(COLUMNS[i]);
				head.createCell(i).setCellValue(property == null ? COLUMNS[i] : property.getCaption());
			}
			if (!template) {
				DynamicObject log = (DynamicObject) this.getView().getParentView().getModel().getValue("planno");
				QFilter byLog = new QFilter("caculatelog", "=", log == null ? 0L : log.getLong("id"));
				for (DynamicObject suggestion : BusinessDataServiceHelper.load("mrp_adjustsuggest",
						String.join(",", COLUMNS), new QFilter[] {byLog})) {
					Row row = sheet.createRow(sheet.getLastRowNum() + 1);
					for (int i = 0; i < COLUMNS.length; i++) {
						row.createCell(i).setCellValue(text(suggestion.get(COLUMNS[i])));
					}
				}
			}
			workbook.write(out);
			String name = template ? ResManager.loadKDString("调整建议导入模板.xlsx", "AdjustSuggestExportPlugin_0", "mmc-mrp-formplugin")
				: ResManager.loadKDString("调整建议.xlsx", "AdjustSuggestExportPlugin_1", "mmc-mrp-formplugin");
			return CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(name,
				new ByteArrayInputStream(out.toByteArray()), 7200);
		} catch (IOException e) {
			log.error(e);
			throw new KDBizException("export failed:" + e.getMessage());
		}
	}

	/** A cell's text: a date as yyyy-MM-dd, a referenced record by its number. */
	private static String text(Object value) {
		if (value instanceof Date) {
			return new SimpleDateFormat(DATE_PATTERN).format((Date) value);
		}
		if (value instanceof DynamicObject) {
			return ((DynamicObject) value).getString("number");
		}
		return value == null ? "" : value.toString();
	}
}
