// Stand-in host: an open form (bill, list or report) with its plug-in and data model. Opening one fires the
// plug-in's events in the host's order; the action methods stand for what a user does and fire the matching
// events; the public fields record what the user would see.
package kd.bos.standin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MessageTypes;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.Search;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgresssListener;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.report.IReportView;
import kd.bos.report.ReportList;
import kd.bos.report.ReportShowParameter;
import kd.bos.report.plugin.AbstractReportFormPlugin;

public class FormView implements IListView, IReportView {
    private static int pages;
    private final FormShowParameter parameter;
    private final AbstractFormPlugin plugin;
    private final AbstractFormDataModel model;
    private final FormView parent;
    private final String pageId = "page" + (++pages);
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, String> pageCache = java.util.Collections.synchronizedMap(new LinkedHashMap<>());
    private final ReportQueryParam queryParam;

    /** Notifications shown, each "tip: ...", "error: ..." or "success: ...". */
    public final List<String> notifications = new ArrayList<>();
    /** Messages shown (message boxes), with their detail after " | " when there is one. */
    public final List<String> messages = new ArrayList<>();
    /** Confirms asked, in order; answer the last with {@link #answerConfirm}. */
    public final List<ConfirmCallBackListener> confirms = new ArrayList<>();
    public final List<String> confirmTexts = new ArrayList<>();
    /** Forms this form opened, with their show parameters. */
    public final List<FormShowParameter> shownForms = new ArrayList<>();
    public final Map<String, Boolean> visible = new HashMap<>();
    public final Map<String, Boolean> enabled = new HashMap<>();
    /** Operations that ran (not cancelled), and the filters the list opened with. */
    public final List<String> operations = new ArrayList<>();
    public final List<QFilter> listFilters = new ArrayList<>();
    public final List<FilterColumn> filterColumns = new ArrayList<>();
    public final List<String> downloads = new ArrayList<>();
    public final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    public final List<Long> selectedMainOrgIds = new ArrayList<>();
    /** Operation results that a test or the example sets for operations of other apps, which the host would run. */
    public final Map<String, Function<FormView, OperationResult>> operationResults = new HashMap<>();
    public Object returnedData;
    public boolean closed;
    public boolean opened;
    public String cancelMessage;
    public String loading;

    private FormView(FormShowParameter parameter, AbstractFormPlugin plugin, FormView parent) {
        this.parameter = parameter;
        this.plugin = plugin;
        this.parent = parent;
        MainEntityType type = EntityMetadataCache.getDataEntityType(parameter.getFormId());
        this.model = new AbstractFormDataModel(type);
        this.queryParam = new ReportQueryParam();
        model.setChangeListener(plugin::propertyChanged);
        plugin.setView(this);
    }

    /** Opens a form with a new record (or the record of the parameter's pkId) and its plug-in. */
    public static FormView open(FormShowParameter parameter, AbstractFormPlugin plugin, FormView parent) {
        FormView view = new FormView(parameter, plugin, parent);
        PreOpenFormEventArgs pre = new PreOpenFormEventArgs(parameter);
        plugin.preOpenForm(pre);
        if (pre.isCancel()) {
            view.cancelMessage = pre.getCancelMessage();
            if (pre.getCancelFormShowParameter() != null) {
                view.shownForms.add(pre.getCancelFormShowParameter()); // the form the host shows in its place
            }
            return view;
        }
        view.opened = true;
        EventObject e = new EventObject(view);
        plugin.registerListener(e);
        if (plugin instanceof AbstractListPlugin) {
            view.openList((AbstractListPlugin) plugin);
        } else if (parameter.getPkId() != null) {
            DynamicObject data = Store.load(parameter.getFormId(), parameter.getPkId());
            if (data != null) {
                view.model.setDataEntity(data);
            }
        } else {
            plugin.afterCreateNewData(e);
        }
        plugin.beforeBindData(e);
        plugin.afterBindData(e);
        return view;
    }

    public static FormView open(String formId, AbstractFormPlugin plugin) {
        FormShowParameter p = plugin instanceof AbstractListPlugin ? new ListShowParameter()
            : plugin instanceof AbstractReportFormPlugin ? new ReportShowParameter() : new BillShowParameter();
        p.setFormId(formId);
        return open(p, plugin, null);
    }

    private void openList(AbstractListPlugin list) {
        // the list's filter columns are those its layout declares
        for (String field : EntityMetadataCache.getFilterColumns(parameter.getFormId())) {
            filterColumns.add(new CommonFilterColumn(field));
        }
        FilterContainerInitArgs init = new FilterContainerInitArgs();
        init.getFilterContainerInitEvent().getCommonFilterColumns().addAll(filterColumns);
        list.filterContainerInit(init);
        SetFilterEvent filter = new SetFilterEvent();
        list.setFilter(filter);
        listFilters.addAll(filter.getCustomQFilters());
    }

    public static FormView openList(String formId, AbstractListPlugin plugin) {
        return open(formId, plugin);
    }

    /** A list opened with its show parameter (the opener's custom parameters). */
    public static FormView openList(ListShowParameter p, AbstractListPlugin plugin) {
        return open(p, plugin, null);
    }

    /** The records the list shows: those of its entity that pass the list's filters. */
    public List<DynamicObject> listRows() {
        return Query.records(parameter.getFormId(), listFilters.toArray(new QFilter[0]));
    }

    // ---- user actions ----

    /** The user (or the test) changes a field; the plug-in's propertyChanged fires. */
    public void setValue(String key, Object value) {
        model.setValue(key, value);
    }

    /** The user changes a field of an entry row, after moving to that row. */
    public void setValue(String key, Object value, int row) {
        String entry = model.getDataEntityType().findEntryOf(key);
        if (entry != null) {
            model.setEntryCurrentRowIndex(entry, row);
        }
        model.setValue(key, value, row);
    }

    /** The user clicks a control: beforeClick, then click unless cancelled. */
    public void click(String key) {
        Control c = getControl(key);
        for (ClickListener l : new ArrayList<>(c.getClickListeners())) {
            BeforeClickEvent before = new BeforeClickEvent(c);
            l.beforeClick(before);
            if (!before.isCancel()) {
                l.click(new EventObject(c));
            }
        }
    }

    /** The user clicks an item of a toolbar. */
    public void itemClick(String toolbarKey, String itemKey) {
        Control c = getControl(toolbarKey);
        for (Object l : new ArrayList<>(c.getListeners())) {
            if (l instanceof ItemClickListener) {
                ((ItemClickListener) l).itemClick(new ItemClickEvent(c, itemKey));
            }
        }
    }

    /** The user runs an operation: beforeDoOperation (which may cancel), the operation, afterDoOperation. */
    public OperationResult doOperation(String operateKey) {
        return doOperation(operateKey, "donothing");
    }

    public OperationResult doOperation(String operateKey, String type) {
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(new FormOperate(operateKey, type, operateKey));
        plugin.beforeDoOperation(before);
        if (before.isCancel()) {
            return null;
        }
        operations.add(operateKey);
        OperationResult result;
        if (operationResults.containsKey(operateKey)) {
            result = operationResults.get(operateKey).apply(this);
        } else {
            result = new OperationResult();
            if (plugin instanceof AbstractListPlugin) {
                // an operation on a list succeeds for the selected rows
                selectedRows.forEach(row -> result.getSuccessPkIds().add(row.getPrimaryKeyValue()));
            } else if ("save".equals(operateKey)) {
                Store.save(model.getDataEntity());
                result.getSuccessPkIds().add(model.getDataEntity().getPkValue());
            }
        }
        plugin.afterDoOperation(new AfterDoOperationEventArgs(operateKey, result));
        return result;
    }

    /** The user opens the lookup of a base data field; returns the event with the list's filters. */
    public BeforeF7SelectEvent openLookup(String fieldKey, int row) {
        Control c = getControl(fieldKey);
        ListShowParameter list = new ListShowParameter();
        String ref = model.getDataEntityType().getRefEntity(fieldKey);
        String entry = model.getDataEntityType().findEntryOf(fieldKey);
        if (ref == null && entry != null) {
            ref = model.getDataEntityType().getEntries().get(entry).getRefEntity(fieldKey);
        }
        list.setFormId(ref == null ? fieldKey : ref);
        BeforeF7SelectEvent e = new BeforeF7SelectEvent(c, () -> fieldKey, list, row);
        for (Object l : new ArrayList<>(c.getListeners())) {
            if (l instanceof BeforeF7SelectListener && !e.isCancel()) {
                ((BeforeF7SelectListener) l).beforeF7Select(e);
            }
        }
        if (!e.isCancel()) {
            shownForms.add(list);
        }
        return e;
    }

    public BeforeF7SelectEvent openLookup(String fieldKey) {
        return openLookup(fieldKey, 0);
    }

    /** The records a lookup offers: its entity's records passing the list's and the event's filters. */
    public static List<DynamicObject> lookupRows(BeforeF7SelectEvent e) {
        ListShowParameter list = (ListShowParameter) e.getFormShowParameter();
        List<QFilter> all = new ArrayList<>(list.getListFilterParameter().getQFilters());
        all.addAll(e.getCustomQFilters());
        return Query.records(list.getFormId(), all.toArray(new QFilter[0]));
    }

    /** The user opens the lookup of a list filter field. */
    public BeforeFilterF7SelectEvent openFilterLookup(String fieldName) {
        BeforeFilterF7SelectEvent e = new BeforeFilterF7SelectEvent(fieldName);
        ((AbstractListPlugin) plugin).filterContainerBeforeF7Select(e);
        return e;
    }

    /** The user answers the last confirm. */
    public void answerConfirm(MessageBoxResult result) {
        ConfirmCallBackListener l = confirms.get(confirms.size() - 1);
        l.getPlugin().confirmCallBack(new MessageBoxClosedEvent(l.getCallBackId(), result));
    }

    /** A form this one showed closes, handing back data; the close callback fires when one was set. */
    public void closeShownForm(FormShowParameter shown, Object returnData) {
        if (shown.getCloseCallBack() != null) {
            shown.getCloseCallBack().getPlugin().closedCallBack(new ClosedCallBackEvent(shown.getCloseCallBack().getActionId(), returnData));
        }
    }

    /** The user clicks a hyperlink in a grid or report list. */
    public void hyperLinkClick(String controlKey, String fieldName, int row, DynamicObject rowData) {
        Control c = getControl(controlKey);
        for (Object l : new ArrayList<>(c.getListeners())) {
            if (l instanceof HyperLinkClickListener) {
                ((HyperLinkClickListener) l).hyperLinkClick(new HyperLinkClickEvent(c, fieldName, row, rowData));
            }
        }
    }

    /** The user clicks a hyperlink in a list row; unless cancelled, the host opens the row's record. */
    public void listHyperLinkClick(String fieldName, Object pk) {
        HyperLinkClickArgs args = new HyperLinkClickArgs(new BillListHyperLinkClickEvent(this, fieldName, new ListSelectedRow(pk)));
        ((AbstractListPlugin) plugin).billListHyperLinkClick(args);
        if (!args.isCancel()) {
            BillShowParameter p = new BillShowParameter();
            p.setFormId(parameter.getFormId());
            p.setPkId(pk);
            p.setStatus(OperationStatus.VIEW);
            shownForms.add(p);
        }
    }

    /** The user double-clicks an entry grid row. */
    public void rowDoubleClick(String gridKey, int row) {
        Control c = getControl(gridKey);
        for (Object l : new ArrayList<>(c.getListeners())) {
            if (l instanceof RowClickEventListener) {
                ((RowClickEventListener) l).entryRowDoubleClick(new RowClickEvent(c, row));
            }
        }
    }

    /** The user searches: each map holds "fieldName" and "value" lists. */
    public void search(String searchKey, List<Map<String, Object>> fields) {
        Control c = getControl(searchKey);
        for (Object l : new ArrayList<>(c.getListeners())) {
            if (l instanceof SearchEnterListener) {
                ((SearchEnterListener) l).search(new SearchEnterEvent(c, fields));
            }
        }
    }

    /** The user uploads a file to an attachment panel: it goes to the temporary file cache, the panel holds its url. */
    public void upload(String panelKey, String fileName, byte[] content) {
        String url = kd.bos.cache.CacheFactory.getCommonCacheFactory().getTempFileCache()
            .saveAsUrl(fileName, new java.io.ByteArrayInputStream(content), 7200);
        Map<String, Object> file = new HashMap<>();
        file.put("name", fileName);
        file.put("url", url);
        AttachmentPanel panel = getControl(panelKey);
        panel.getAttachmentData().clear();
        panel.getAttachmentData().add(file);
    }

    /** The host ticks a running progress bar every 10 ms until it stops, at most maxTicks times. */
    public void progressTicks(String barKey, int maxTicks) throws InterruptedException {
        ProgressBar bar = getControl(barKey);
        for (int i = 0; i < maxTicks && bar.isRunning(); i++) {
            for (Object l : new ArrayList<>(bar.getListeners())) {
                if (l instanceof ProgresssListener) {
                    ((ProgresssListener) l).onProgress(new ProgressEvent(bar));
                }
            }
            Thread.sleep(10);
        }
    }

    /** The user runs the report's query: verifyQuery, then beforeQuery when it passes. */
    public boolean query() {
        AbstractReportFormPlugin report = (AbstractReportFormPlugin) plugin;
        if (!report.verifyQuery(queryParam)) {
            return false;
        }
        report.beforeQuery(queryParam);
        return true;
    }

    // ---- the view as the plug-in sees it ----

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.computeIfAbsent(key, k -> {
            Control c = newControl(k);
            c.bind(k, this);
            return c;
        });
    }

    private Control newControl(String key) {
        String declared = EntityMetadataCache.getControlType(parameter.getFormId(), key);
        MainEntityType type = model.getDataEntityType();
        if (declared == null) {
            String entry = type.findEntryOf(key);
            boolean ref = type.getRefEntity(key) != null || entry != null && type.getEntries().get(entry).getRefEntity(key) != null;
            declared = ref ? "BasedataEdit" : type.getEntries().containsKey(key) ? "EntryGrid" : "Button";
        }
        switch (declared) {
            case "BasedataEdit":
                return new BasedataEdit();
            case "EntryGrid":
                return new EntryGrid();
            case "Label":
                return new Label();
            case "Search":
                return new Search();
            case "AttachmentPanel":
                return new AttachmentPanel();
            case "ProgressBar":
                return new ProgressBar();
            case "ReportList":
                return new ReportList();
            case "Button":
                return new Button();
            default:
                return new Control();
        }
    }

    @Override
    public AbstractFormDataModel getModel() {
        return model;
    }

    @Override
    public IFormView getParentView() {
        return parent;
    }

    @Override
    public IPageCache getPageCache() {
        return new IPageCache() {
            public String get(String key) {
                return pageCache.get(key);
            }

            public void put(String key, String value) {
                pageCache.put(key, value);
            }

            public void remove(String key) {
                pageCache.remove(key);
            }
        };
    }

    @Override
    public Object getEntityId() {
        return parameter.getFormId();
    }

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    public ReportQueryParam getQueryParam() {
        return queryParam;
    }

    @Override
    public List<Long> getSelectedMainOrgIds() {
        return selectedMainOrgIds;
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    @Override
    public void showTipNotification(String msg) {
        notifications.add("tip: " + msg);
    }

    @Override
    public void showErrorNotification(String msg) {
        notifications.add("error: " + msg);
    }

    @Override
    public void showSuccessNotification(String msg) {
        notifications.add("success: " + msg);
    }

    @Override
    public void showMessage(String msg) {
        messages.add(msg);
    }

    @Override
    public void showMessage(String msg, String detail, MessageTypes type) {
        messages.add(msg + " | " + detail);
    }

    @Override
    public void showErrMessage(String msg, String detail) {
        messages.add(msg + " | " + detail);
    }

    @Override
    public void showConfirm(String msg, MessageBoxOptions options, ConfirmCallBackListener listener) {
        confirmTexts.add(msg);
        confirms.add(listener);
    }

    @Override
    public void showForm(FormShowParameter shown) {
        shownForms.add(shown);
    }

    @Override
    public void showLoading(LocaleString text) {
        loading = text.toString();
    }

    @Override
    public void hideLoading() {
        loading = null;
    }

    @Override
    public void showProgressLoading(LocaleString text, int percent) {
        loading = text + " " + percent + "%";
    }

    @Override
    public void download(String url) {
        downloads.add(url);
    }

    @Override
    public void returnDataToParent(Object data) {
        returnedData = data;
    }

    @Override
    public void close() {
        closed = true;
        if (parent != null) {
            parent.closeShownForm(parameter, returnedData);
        }
    }

    @Override
    public void setVisible(Boolean value, String... keys) {
        for (String k : keys) {
            visible.put(k, value);
        }
    }

    @Override
    public void setEnable(Boolean value, String... keys) {
        for (String k : keys) {
            enabled.put(k, value);
        }
    }

    @Override
    public void invokeOperation(String operateKey) {
        // a standard operation the form invokes (such as "refresh") runs with the type of that name
        doOperation(operateKey, operateKey);
    }

    @Override
    public void updateView(String key) {
    }
}
