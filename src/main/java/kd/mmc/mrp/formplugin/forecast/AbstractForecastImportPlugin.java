/*
 * Base form for importing a forecast file. It runs the subclass parser on a background thread
 * while a progress bar polls for the outcome. The OK click starts the bar, and the first progress
 * tick starts a worker that reads the first uploaded attachment and passes it to dealData. The
 * worker and the UI share state only through string entries in the page cache: progress, tip, row
 * counts, error flag, completion flag, exception text and validation errors. Later ticks read
 * those entries and either show the exception, export validation errors to a downloadable
 * workbook, return the completion value to the parent, or refresh the progress display.
 */
package kd.mmc.mrp.formplugin.forecast;

import com.google.common.collect.Maps;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.cache.tempfile.TempFileCacheDownloadable;
import kd.bos.context.RequestContext;
import kd.bos.context.RequestContextCreator;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgresssListener;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.thread.ThreadLifeCycleManager;
import kd.bos.threads.impl.RequestContextRunnable;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.xssf.streaming.SXSSFCell;
import org.apache.poi.xssf.streaming.SXSSFRow;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

/**
 * @Description 预测导入表单插件基类
 * 
 */
public class AbstractForecastImportPlugin extends AbstractFormPlugin implements UploadListener, ProgresssListener {

    private static final Log logger = LogFactory.getLog(AbstractForecastImportPlugin.class);

    private static final String ATTACHMENTPANEL = "attachmentpanelap";
    private static final String PROGRESSBARAP = "progressbarap";

    private static final String BTN_OK = "btn_ok";
    private static final String BTN_VIEW = "btn_view";

    private static final String CACHEKEY_URL = "errorFileUrl";
    private static final String CACHEKEY_TIP = "tip";
    private static final String CACHEKEY_PROGRESS = "progress";
    private static final String CACHEKEY_COMPLETE = "complete";
    private static final String CACHEKEY_EXCEPTION = "exception";
    private static final String CACHEKEY_VALIDATE_ERROR = "validate_error";
    private static final String CACHEKEY_ALL_ROW = "cache_all_row";
    private static final String CACHEKEY_SUCCESS_ROW = "cache_success_row";
    private static final String CACHEKEY_IS_ERROR = "cache_is_error";
    /**
     * Passed to POI setColumnWidth, which counts in 1/256 of a character width, so the error
     * column is about 71 characters wide.
     */
    private static final int MAX_COLWIDTH = 18215;

    protected static final int DEFAULT_BATCHSIZE = 100;

    /**
     * Without the progress listener onProgress is never called, and without the upload listener
     * the attachment panel events are not routed here.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(BTN_OK, BTN_VIEW);
        AttachmentPanel attachmentPanel = this.getControl(ATTACHMENTPANEL);
        attachmentPanel.addUploadListener(this);
        ProgressBar progressBar = this.getControl(PROGRESSBARAP);
        progressBar.addProgressListener(this);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // The view button stays hidden until exportErrorInfo has stored an error file URL.
        this.getView().setVisible(Boolean.FALSE, BTN_VIEW);
    }

    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
        Control control = (Control) evt.getSource();
        if (StringUtils.equals(BTN_OK, control.getKey())) {
            List<Map<String, Object>> attachmentDataList = getAttachmentData();
            if (attachmentDataList.isEmpty()) {
                this.getView().showTipNotification(
                        ResManager.loadKDString("请先上传文件", "AbstractForecastImportPlugin_0", "mmc-mrp-formplugin"));
                evt.setCancel(true);
            }
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        if (BTN_OK.equals(key)) {
            this.getView().showLoading(new LocaleString(
                    ResManager.loadKDString("正在解析...", "AbstractForecastImportPlugin_1", "mmc-mrp-formplugin")));
            ProgressBar progressBar = this.getControl(PROGRESSBARAP);
            // Starting the bar produces the periodic onProgress calls that launch and then watch
            // the worker.
            progressBar.start();
        } else if (BTN_VIEW.equals(key)) {
            String tempUrl = this.getPageCache().get(CACHEKEY_URL);

            IFormView view = this.getView();
            view.download(tempUrl);
            // Hidden again after one download; the URL stays in the cache until overwritten.
            view.setVisible(Boolean.FALSE, BTN_VIEW);
        }
    }

    @Override
    public void onProgress(ProgressEvent progressEvent) {

        int progress = this.getProgress();
        // A progress of 0 (or no entry) means no worker has been started for this run. removeCache
        // deletes the entry after a failure, so the next OK click starts a fresh worker.
        if (progress == 0) {
            // 设置进度=1，且开启子线程
            this.setProgress(1);
            this.setTip(ResManager.loadKDString("正在解析...", "AbstractForecastImportPlugin_1", "mmc-mrp-formplugin"));
            // 创建请求上下文克隆原请求上下文
            RequestContext rc = RequestContextCreator.createForThreadPool();
            long userId = rc.getCurrUserId();
            Runnable runnable = new RequestContextRunnable(() -> {
                this.execute(userId);
            }, rc);
            runnable = ThreadLifeCycleManager.wrapRunnable(runnable);
            new Thread(runnable).start();
            // Returns at once; results are only read on later ticks.
            return;
        }

        IFormView view = this.getView();

        IPageCache pageCache = this.getPageCache();
        // 解析过程中出现异常时，缓存中就会存在异常堆栈的信息，接收到此信息后就展示错误信息
        String exceptionStack = pageCache.get(CACHEKEY_EXCEPTION);
        String validateError = pageCache.get(CACHEKEY_VALIDATE_ERROR);
        String completed = pageCache.get(CACHEKEY_COMPLETE);
        String isError = pageCache.get(CACHEKEY_IS_ERROR);
        String allRowStr = pageCache.get(CACHEKEY_ALL_ROW);
        String successRowStr = pageCache.get(CACHEKEY_SUCCESS_ROW);

        // Checked in priority order: an exception wins over validation errors, which win over
        // completion, so a worker that sets both errors and completion gets the error path.
        if (exceptionStack != null) {
            ProgressBar progressBar = (ProgressBar) progressEvent.getSource();
            progressBar.stop();
            this.removeCache();
            view.hideLoading();
            view.showErrMessage(exceptionStack, "");
        } else if (validateError != null) {
            List<String> validateErrors = SerializationUtils.fromJsonString(validateError, List.class);
            ProgressBar progressBar = (ProgressBar) progressEvent.getSource();
            progressBar.stop();
            this.removeCache();
            view.hideLoading();
            // 校验失败要展示成功和失败的条目
            String msg;
            // Example: allRow 10, successRow 7 and no error flag give "imported 7, failed 3". A
            // missing count, zero successes, or setAllError(true) gives the generic failure text.
            int allRow = allRowStr != null ? Integer.parseInt(allRowStr) : 0;
            int successRow = successRowStr != null ? Integer.parseInt(successRowStr) : 0;
            if (!Boolean.parseBoolean(isError) && successRow > 0 && allRow > 0) {
                msg = String.format(ResManager.loadKDString("导入成功%1$s条，失败%2$s条，点击查看详情查询错误日志。",
                        "AbstractForecastImportPlugin_3", "mmc-mrp-formplugin"), successRow, allRow - successRow);
            } else {
                msg = ResManager.loadKDString("导入失败，点击查看详情查询错误日志。", "AbstractForecastImportPlugin_2",
                        "mmc-mrp-formplugin");
            }
            this.getView().showErrorNotification(msg);
            this.exportErrorInfo(validateErrors);
        } else if (completed != null) {
            ProgressBar progressBar = (ProgressBar) progressEvent.getSource();
            progressBar.stop();
            // Passes the cached "true" string to the parent; removeCache is not called on this
            // path.
            view.returnDataToParent(completed);
            view.close();
        } else {
            String tip = getTip();
            // Shows whatever tip and progress the worker last stored.
            view.showProgressLoading(new LocaleString(tip), progress);
        }
    }

    /**
     * Workers must not store 0, or the next tick would treat the run as unstarted and launch
     * another worker.
     */
    protected void setProgress(int progress) {
        this.getPageCache().put(CACHEKEY_PROGRESS, String.valueOf(progress));
    }

    private int getProgress() {
        String str = this.getPageCache().get(CACHEKEY_PROGRESS);
        return StringUtils.isBlank(str) ? 0 : Integer.parseInt(str);
    }

    protected void setTip(String tip) {
        this.getPageCache().put(CACHEKEY_TIP, tip);
    }

    private String getTip() {
        return this.getPageCache().get(CACHEKEY_TIP);
    }

    protected void setCompleted() {
        this.getPageCache().put(CACHEKEY_COMPLETE, String.valueOf(true));
    }

    /**
     * Stores the exception's toString and its stack frames, one per line, for onProgress to show
     * as the error message; causes are not included.
     */
    protected void setExceptionStack(Exception exception) {
        StackTraceElement[] stackTrace = exception.getStackTrace();
        String stack = Arrays.stream(stackTrace).map(StackTraceElement::toString)
                .collect(Collectors.joining("\n"));
        this.getPageCache().put(CACHEKEY_EXCEPTION, exception.toString() + ": " + stack);
    }

    /**
     * Runs on the worker thread. Validation errors are written to the cache only when the list is
     * non-empty. Any exception, from reading the upload or from the parser, is logged and stored
     * as the exception entry, so the next tick stops the bar and shows it.
     */
    private void execute(long userId) {
        try (InputStream inputStream = this.getInputStream()) {
            List<String> validateErrors = new ArrayList<>();
            this.dealData(inputStream, userId, validateErrors);
            if (!validateErrors.isEmpty()) {
                this.getPageCache().put(CACHEKEY_VALIDATE_ERROR, SerializationUtils.toJsonString(validateErrors));
            }
        } catch (Exception e) {
            logger.error(e);
            this.setExceptionStack(e);
        }
    }

    /**
     * These counts drive the partial-success message in onProgress.
     */
    protected void setRowCache(int allRow, int successRow) {
        this.getPageCache().put(CACHEKEY_ALL_ROW, String.valueOf(allRow));
        this.getPageCache().put(CACHEKEY_SUCCESS_ROW, String.valueOf(successRow));
    }

    protected void setAllError(boolean isError) {
        this.getPageCache().put(CACHEKEY_IS_ERROR, String.valueOf(isError));
    }

    /**
     * Completion, tip and URL entries are left in place.
     */
    private void removeCache() {
        this.getPageCache().remove(CACHEKEY_PROGRESS);
        this.getPageCache().remove(CACHEKEY_EXCEPTION);
        this.getPageCache().remove(CACHEKEY_VALIDATE_ERROR);
        this.getPageCache().remove(CACHEKEY_IS_ERROR);
        this.getPageCache().remove(CACHEKEY_ALL_ROW);
        this.getPageCache().remove(CACHEKEY_SUCCESS_ROW);
    }

    /**
     * Uses only the first attachment. Its URL's configKey and id query values locate the upload in
     * the temp file cache.
     */
    private InputStream getInputStream() {
        List<Map<String, Object>> attachmentDataList = getAttachmentData();
        Map<String, Object> attachmentData = attachmentDataList.get(0);
        String fileUrl = (String) attachmentData.get("url");
        Map<String, String> parseUrl = parseUrl(fileUrl);
        TempFileCacheDownloadable downLoadCache = (TempFileCacheDownloadable) CacheFactory.getCommonCacheFactory()
                .getTempFileCache();
        TempFileCacheDownloadable.Content content = downLoadCache.get(parseUrl.get("configKey"),
                parseUrl.get("id"));
        return content.getInputStream();
    }

    private List<Map<String, Object>> getAttachmentData() {
        AttachmentPanel attachmentPanel = this.getControl(ATTACHMENTPANEL);
        return attachmentPanel.getAttachmentData();
    }

    /**
     * @Description 导出错误信息
     * 
     */
    private void exportErrorInfo(List<String> validateErrors) {
        // Writes a red, centred header in row 0 and the errors from row 1. The workbook goes to an
        // in-memory stream and is saved as a temporary .xlsx URL with a timeout argument of 7200.
        // That URL feeds the view button.
        SXSSFWorkbook sxssfWorkbook = new SXSSFWorkbook();
        ByteArrayOutputStream outStream = null;
        ByteArrayInputStream inStream = null;
        try {
            // 构建Excel
            SXSSFSheet sheet = sxssfWorkbook.createSheet();
            SXSSFRow headRow = sheet.createRow(0);
            SXSSFCell cell = headRow.createCell(0, CellType.STRING);
            CellStyle cellStyle = sxssfWorkbook.createCellStyle();
            Font font = sxssfWorkbook.createFont();
            font.setColor(IndexedColors.RED.index);
            cellStyle.setFont(font);
            cellStyle.setAlignment(HorizontalAlignment.CENTER);
            cellStyle.setVerticalAlignment(VerticalAlignment.CENTER);
            cell.setCellStyle(cellStyle);
            cell.setCellValue(ResManager.loadKDString("错误原因", "AbstractForecastImportPlugin_4", "mmc-mrp-formplugin"));
            // 只显示前1000条错误信息
            int maxErrors = Math.min(validateErrors.size(), 1000);
            for (int i = 0; i < maxErrors; i++) {
                String errorInfo = validateErrors.get(i);
                SXSSFRow row = sheet.createRow(i + 1);
                row.createCell(0, CellType.STRING).setCellValue(errorInfo);
            }
            // Example: 1500 errors give rows 1–1000 with messages and row 1001 with the overflow
            // note.
            if (validateErrors.size() > 1000) {
                SXSSFRow row = sheet.createRow(maxErrors + 1);
                row.createCell(0, CellType.STRING).setCellValue(ResManager.loadKDString("...错误信息过多，仅展示前1000条",
                        "AbstractForecastImportPlugin_6", "mmc-mrp-formplugin"));
            }
            sheet.setColumnWidth(0, MAX_COLWIDTH);
            outStream = new ByteArrayOutputStream();
            sxssfWorkbook.write(outStream);
            inStream = new ByteArrayInputStream(outStream.toByteArray());
            TempFileCache cache = CacheFactory.getCommonCacheFactory().getTempFileCache();
            String tempUrl = cache.saveAsUrl(ResManager.loadKDString("日志详情.xlsx", "AbstractForecastImportPlugin_5",
                    "mmc-mrp-formplugin"), inStream, 7200);
            this.getPageCache().put(CACHEKEY_URL, tempUrl);
            this.getView().setVisible(Boolean.TRUE, BTN_VIEW);
        } catch (IOException e) {
            logger.error(e);
            // The IOException is rethrown as a business exception, so the user sees the failure
            // instead of a missing file.
            throw new KDBizException("export failed:" + e.getMessage());
        } finally {
            try {
                if (outStream != null) {
                    outStream.close();
                }
                if (inStream != null) {
                    inStream.close();
                }
            } catch (IOException e) {
                logger.error(e);
            }
            // dispose removes the temporary files SXSSF writes while streaming rows; close alone
            // does not.
            sxssfWorkbook.dispose();
            try {
                sxssfWorkbook.close();
            } catch (IOException e) {
                logger.error(e);
            }
        }
    }

    /**
     * Hook run on the worker thread with the first attachment's stream. Messages added to
     * validateErrors become the error workbook. Outcome and progress reach the UI only through the
     * protected setters. This base body does nothing.
     */
    protected void dealData(InputStream excelInputStream, long userId, List<String> validateErrors) {
    }

    /**
     * Example: "…?configKey=a&id=b" gives {configKey=a, id=b}. Values are not URL-decoded. A pair
     * whose value contains "=" keeps only the part before the next "=". A URL with no query, or a
     * pair with no "=", throws ArrayIndexOutOfBoundsException.
     */
    private Map<String, String> parseUrl(String url) {
        String[] pairStr = url.split("\\?");
        String[] pairs = pairStr[1].split("&");
        Map<String, String> result = Maps.newHashMapWithExpectedSize(2);
        for (String pair : pairs) {
            String[] p = pair.split("=");
            result.put(p[0], p[1]);
        }
        return result;
    }

}
