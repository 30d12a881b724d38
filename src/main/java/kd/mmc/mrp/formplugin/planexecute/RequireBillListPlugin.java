/*
 * Lists demand rows from a resource register's data source in an entry grid, so the user can pick
 * some and send them back to the form that opened this one. The opening form passes the register
 * id, a flag and already-chosen bill/entry keys as custom parameters. doSearch builds the query,
 * filters the rows and fills the grid through initRowData; createEntrys defines the grid columns.
 * A search box narrows the list by bill numbers or material numbers. The OK button or a row
 * double-click runs doOk, which turns the chosen rows into plain maps and returns them to the
 * parent.
 */
package kd.mmc.mrp.formplugin.planexecute;

import com.alibaba.fastjson.JSONArray;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.extplugin.PluginProxy;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.Search;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.mmc.mrp.business.custom.ext.ISelectBillPlanExt;
import kd.mmc.mrp.common.util.DynamicObjDataUtil;
import kd.mmc.mrp.formplugin.ext.ISelectBillAddFields;
import kd.mmc.mrp.formplugin.ext.SelectBillAddFieldsImpl;
import kd.mmc.mrp.model.enums.DefaultField;
import kd.mmc.mrp.utils.DataSourceUtil;
import kd.mmc.mrp.utils.ExtPluginUtil;
import kd.mmc.mrp.utils.MRPUtil;
import kd.mpscmm.msplan.mservice.service.datafetch.model.FetchDataQueryModule;
import kd.mpscmm.msplan.mservice.service.datafetch.util.DataSourceFetchDataUtil;

/**
 * 选需求单
 */
public class RequireBillListPlugin extends AbstractFormPlugin implements RowClickEventListener, SearchEnterListener {

    /**
     * DEMANDBILL and RESOURCE_REGISTER are the custom-parameter keys the caller sets; ENTRY_ENTITY
     * names both the entry entity and its grid control.
     */
    private static final String DEMANDBILL = "demandbill";
    private static final String RESOURCE_REGISTER = "resourceregister";
    private static final String MRP_RESOURCE_DATACONFIG = "mrp_resource_dataconfig";
    private static final String ENTRY_ENTITY = "entryentity";

    /**
     * Shows the caller's caption in the label, if the form has one, and then runs an unfiltered
     * first search so the grid is full when the form opens.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String caption = formShowParameter.getCaption();
        Label label = this.getControl("labelap");
        if (label != null) {
            label.setText(caption);
        }
        this.doSearch();
    }

    private void doSearch() {
        this.doSearch(null, null);
    }

    /**
     * Rebuilds the grid from scratch on each call; null or empty filter sets mean no filtering.
     * Nothing is queried or cleared unless both the demandbill and resourceregister parameters are
     * non-blank, so without them the grid keeps its old rows.
     */
    private void doSearch(Set<String> billNos, Set<String> materialNums) {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Object demandbill = formShowParameter.getCustomParam(DEMANDBILL);
        Object resStr = formShowParameter.getCustomParam(RESOURCE_REGISTER);
        if (StringUtils.isNotBlank(demandbill) && StringUtils.isNotBlank(resStr)) {
            Long resId = Long.parseLong(resStr.toString());
            QFilter qf = null;
            // An optional extension registered as MRP_SELECT_PLAN_FILTER can add a QFilter here
            // and later wrap the result set before rows are read.
            ISelectBillPlanExt iDataFetcher = (ISelectBillPlanExt) ExtPluginUtil.getProxyPlugin(null, ISelectBillPlanExt.class, "MRP_SELECT_PLAN_FILTER", null);
            if (iDataFetcher != null) {
                qf = iDataFetcher.getQFilter(formShowParameter);
            }
            FetchDataQueryModule queryMD = DataSourceFetchDataUtil.getQueryModuleByModel(resId, null, qf);
            // The row limit is shared with SelectDemandBillPlugin; rows past it are counted but
            // not shown.
            int maxRowCount = SelectDemandBillPlugin.getMaxRowCount();
            int count;
            String billEntryKey = null;
            // Finds the first select field that mentions the lower-cased bill-entry-id name and
            // takes the alias before the dot inside its brackets; for a field such as "f(ent.id)"
            // the text between the brackets is "ent.id", so billEntryKey becomes "ent". It stays
            // null if no field matches or there is no dot.
            for (String selectField : queryMD.getSelFields()) {
                if (!selectField.contains(DefaultField.RequireField.BILLENTRYID.getName().toLowerCase(Locale.ENGLISH))) {
                    continue;
                }
                String quStr = selectField.substring(selectField.indexOf("(") + 1, selectField.indexOf(")"));
                String[] split = quStr.split("\\.");
                if (split.length >= 2) {
                    billEntryKey = split[0];
                }
                break;
            }
            Set<Long> mids;
            // existdata holds "billId-entryId" keys the caller has already chosen, sent as a JSON
            // string array; initRowData skips those rows.
            Set<String> existdata = new HashSet<>(16);
            Object cacheValue = formShowParameter.getCustomParam("existdata");
            if (StringUtils.isNotBlank(cacheValue)) {
                existdata.addAll(JSONArray.parseArray(cacheValue.toString(), String.class));
            }
            // Material numbers from the search are turned into material ids through bd_material.
            // If numbers were given but none exist, mids becomes an empty set rather than null, so
            // the material filter stays on and matches nothing.
            if (materialNums == null || materialNums.isEmpty()) {
                mids = null;
            } else {
                mids = new HashSet<>(materialNums.size());
                QFilter qFilter = new QFilter("number", "in", materialNums);

                try (DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getSimpleName(), "bd_material", "id"
                        , new QFilter[]{qFilter}, null);) {
                    for (Row row : dataSet) {
                        mids.add(row.getLong(0));
                    }
                }
            }
            // The model's query runs first, and DataSourceUtil then reshapes the result by the
            // same query module; try-with-resources closes the data set even if filling the grid
            // fails.
            try (DataSet dataSet = DataSourceUtil.getDataSetByModel(queryMD,
                    QueryServiceHelper.queryDataSet(this.getClass().getSimpleName(), queryMD.getMt(), queryMD.getOql()
                    , queryMD.getqFilters(), null));) {
                AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
                // createEntrys has already called beginInit on the model, so endInit below must
                // follow the batch create or the model is left in init mode.
                TableValueSetter vs = createEntrys(model);
                if (iDataFetcher != null) {
                    count = this.initRowData(iDataFetcher.getRequireDataSet(dataSet), resId, billEntryKey, vs, maxRowCount, billNos, mids, existdata);
                } else {
                    count = this.initRowData(dataSet, resId, billEntryKey, vs, maxRowCount, billNos, mids, existdata);
                }
                // The old rows are deleted before the batch insert so a new search replaces the
                // list instead of appending to it.
                this.getModel().deleteEntryData(ENTRY_ENTITY);
                model.batchCreateNewEntryRow(ENTRY_ENTITY, vs);
                model.endInit();
                this.getView().updateView(ENTRY_ENTITY);
            }
            // count is the number of matching rows, not the number shown. For example, with a
            // limit of 1000 and 1500 matches, the grid holds 1000 rows and the tip reports 1500
            // and 1000.
            if (maxRowCount < count) {
                this.getView().showTipNotification(String.format(
                        ResManager.loadKDString("查询数据行数(%1$s)超过[选单/模拟最大行数控制(%2$s)]，仅显示前%3$s行数据。",
                                "RequireBillListPlugin_2", "mmc-mrp-formplugin", new Object[0])
                        , count, maxRowCount, maxRowCount));
            }
        }
    }

    /**
     * Starts model initialisation and declares the grid columns in a fixed order. Every addRow
     * array in initRowData must follow the same order, so adding a column means changing both
     * places. The MRP_SELECT_BILL_EXT extension may add more columns, and the first result from
     * the proxy is returned. The caller must call endInit on the model.
     */
    public static TableValueSetter createEntrys(AbstractFormDataModel model) {
        model.beginInit();
        TableValueSetter vs = new TableValueSetter(new String[0]);
        vs.addField("seq", new Object[0]);
        vs.addField("entrybillno", new Object[0]);
        vs.addField("entrymaterial", new Object[0]);
        vs.addField("entryunit", new Object[0]);
        vs.addField("demandqty", new Object[0]);
        vs.addField("demanddate", new Object[0]);
        vs.addField("entrybilltype", new Object[0]);
        vs.addField("billid", new Object[0]);
        vs.addField("billentryid", new Object[0]);
        vs.addField("entryseq", new Object[0]);
        vs.addField("billentrykey", new Object[0]);
        vs.addField("requireorg", new Object[0]);
        vs.addField("billtype", new Object[0]);
        vs.addField("configuredcode", new Object[0]);
        vs.addField("tracknumber", new Object[0]);
        vs.addField("auxpty", new Object[0]);
        vs.addField("warehouse", new Object[0]);
        vs.addField("planscope", new Object[0]);
        vs.addField("runtype", new Object[0]);
        vs.addField("projectnumber", new Object[0]);
        // 扩展服务
        ISelectBillAddFields addFieldsPlugin = new SelectBillAddFieldsImpl();
        PluginProxy<ISelectBillAddFields> pluginProxy = PluginProxy.create(addFieldsPlugin, ISelectBillAddFields.class,
                "MRP_SELECT_BILL_EXT", null);
        List<TableValueSetter> results = pluginProxy.callReplaceIfPresent(plugin -> plugin.addFields(vs));

        return results.get(0);
    }

    /**
     * Reads each source row into grid values, applies the exclusion and search filters, and adds
     * at most maxRowCount rows. It returns the total count of rows that passed the filters,
     * including those over the limit.
     */
    private int initRowData(
            DataSet dataSet, Long resId, String billEntryKey, TableValueSetter vs, int maxRowCount,
            Set<String> billNos, Set<Long> mids, Set<String> existdata) {
        int seq = 0;
        int count = 0;
        RowMeta rowMeta = dataSet.getRowMeta();
        // isBillNoMatch needs a non-empty set. isMaterialMatch only needs a non-null set, because
        // doSearch gives an empty set when the searched numbers match no material.
        boolean isBillNoMatch = billNos != null && !billNos.isEmpty();
        boolean isMaterialMatch = mids != null;
        // 需求计算记录
        Set<String> calculatedRequires = new HashSet<>(16);
        try (DataSet reqCalcDataSet = QueryServiceHelper.queryDataSet(this.getClass().getSimpleName()
                , "mrp_reqcalc_record", "bill_id,billentry_id", new QFilter[0], null);) {
            while (reqCalcDataSet.hasNext()) {
                Row row = reqCalcDataSet.next();
                calculatedRequires.add(String.format("%s-%s", row.get("bill_id"), row.get("billentry_id")));
            }
        }
        // 扩展服务
        ISelectBillAddFields addFieldsPlugin = new SelectBillAddFieldsImpl();
        PluginProxy<ISelectBillAddFields> pluginProxy = PluginProxy.create(addFieldsPlugin, ISelectBillAddFields.class,
                "MRP_SELECT_BILL_EXT", null);
        while (dataSet.hasNext()) {
            Row row = dataSet.next();
            // Each column is read only when havProperty reports it in the row meta, and it goes
            // through MRPUtil.convert with a zero, empty or null fallback. A data source lacking a
            // field therefore yields 0, "" or null in that cell.
            Long id = SelectDemandBillPlugin.havProperty(rowMeta, DefaultField.RequireField.BILLID.getName().toLowerCase(Locale.ENGLISH)) ?
                    (Long) MRPUtil.convert(row.getLong(DefaultField.RequireField.BILLID.getName().toLowerCase(Locale.ENGLISH)), 0L) : Long.valueOf(0L);
            Long entryid = SelectDemandBillPlugin.havProperty(rowMeta, DefaultField.RequireField.BILLENTRYID.getName().toLowerCase(Locale.ENGLISH)) ?
                    (Long) MRPUtil.convert(row.getLong(DefaultField.RequireField.BILLENTRYID.getName().toLowerCase(Locale.ENGLISH)), 0L) : Long.valueOf(0L);
            // The key is built from the ids after fallback, so a row with no bill id and no entry
            // id has the key "0-0".
            String key = id.toString() + '-' + entryid.toString();
            // Rows the caller already holds are skipped before counting, so they neither appear
            // nor count toward the limit.
            if (existdata.contains(key)) {
                continue;
            }
            // runtype is "A" when this bill/entry pair has a requirement-calculation record and
            // "B" otherwise.
            String runtype = "B";
            if (calculatedRequires.contains(String.format("%s-%s", id, entryid))) {
                runtype = "A";
            }
            Integer entryseq = SelectDemandBillPlugin.havProperty(rowMeta, DefaultField.RequireField.BILLENTRYSEQ.getName().toLowerCase(Locale.ENGLISH)) ?
                    (Integer) MRPUtil.convert(row.getInteger(DefaultField.RequireField.BILLENTRYSEQ.getName().toLowerCase(Locale.ENGLISH)), 0) : Integer.valueOf(0);
            String entrybillno = SelectDemandBillPlugin.havProperty(rowMeta, DefaultField.RequireField.BILLNUMBER.getName().toLowerCase(Locale.ENGLISH)) ?
                    (String) MRPUtil.convert(row.getString(DefaultField.RequireField.BILLNUMBER.getName().toLowerCase(Locale.ENGLISH)), "") : "";
            Long entrymaterial = SelectDemandBillPlugin.havProperty(rowMeta, DefaultField.RequireField.MATERIAL.getName().toLowerCase(Locale.ENGLISH)) ?
                    (Long) MRPUtil.convert(row.get(DefaultField.RequireField.MATERIAL.getName().toLowerCase(Locale.ENGLISH)), 0L) : Long.valueOf(0L);
            Long entryunit = SelectDemandBillPlugin.havProperty(rowMeta, DefaultField.RequireField.BASEUNIT.getName().toLowerCase(Locale.ENGLISH)) ?
                    (Long) MRPUtil.convert(row.get(DefaultField.RequireField.BASEUNIT.getName().toLowerCase(Locale.ENGLISH)), 0L) : Long.valueOf(0L);
            BigDecimal demandqty = SelectDemandBillPlugin.havProperty(rowMeta, DefaultField.RequireField.QTY.getName().toLowerCase(Locale.ENGLISH)) ?
                    (BigDecimal) MRPUtil.convert(row.get(DefaultField.RequireField.QTY.getName().toLowerCase(Locale.ENGLISH)), BigDecimal.ZERO) : BigDecimal.ZERO;
            Date demanddate = SelectDemandBillPlugin.havProperty(rowMeta, DefaultField.RequireField.DATE.getName().toLowerCase(Locale.ENGLISH)) ?
                    row.getDate(DefaultField.RequireField.DATE.getName().toLowerCase(Locale.ENGLISH)) : null;
            Long requireorg = SelectDemandBillPlugin.havProperty(rowMeta, DefaultField.RequireField.PRODUCTIONORGUNIT.getName().toLowerCase(Locale.ENGLISH)) ?
                    (Long) MRPUtil.convert(row.getLong(DefaultField.RequireField.PRODUCTIONORGUNIT.getName().toLowerCase(Locale.ENGLISH)), 0L) : Long.valueOf(0L);
            Long billtype = SelectDemandBillPlugin.havProperty(rowMeta, DefaultField.RequireField.ENTRYENTITYBILLTYPE.getName().toLowerCase(Locale.ENGLISH)) ?
                    (Long) MRPUtil.convert(row.getLong(DefaultField.RequireField.ENTRYENTITYBILLTYPE.getName().toLowerCase(Locale.ENGLISH)), 0L) : Long.valueOf(0L);
            Long configuredcode = SelectDemandBillPlugin.havProperty(rowMeta, DefaultField.RequireField.CONFIGUREDCODE.getName().toLowerCase(Locale.ENGLISH)) ?
                    (Long) MRPUtil.convert(row.getLong(DefaultField.RequireField.CONFIGUREDCODE.getName().toLowerCase(Locale.ENGLISH)), 0L) : Long.valueOf(0L);
            Long tracknumber = SelectDemandBillPlugin.havProperty(rowMeta, DefaultField.RequireField.TRACKNUMBER.getName().toLowerCase(Locale.ENGLISH)) ?
                    (Long) MRPUtil.convert(row.getLong(DefaultField.RequireField.TRACKNUMBER.getName().toLowerCase(Locale.ENGLISH)), 0L) : Long.valueOf(0L);
            Long auxpty = SelectDemandBillPlugin.havProperty(rowMeta, DefaultField.RequireField.MATERIALFLEXPROPS.getName().toLowerCase(Locale.ENGLISH)) ?
                    (Long) MRPUtil.convert(row.getLong(DefaultField.RequireField.MATERIALFLEXPROPS.getName().toLowerCase(Locale.ENGLISH)), 0L) : Long.valueOf(0L);
            Long warehouse = SelectDemandBillPlugin.havProperty(rowMeta, DefaultField.RequireField.WAREHOUSE.getName().toLowerCase(Locale.ENGLISH)) ?
                    (Long) MRPUtil.convert(row.getLong(DefaultField.RequireField.WAREHOUSE.getName().toLowerCase(Locale.ENGLISH)), 0L) : Long.valueOf(0L);
            Long planscope = SelectDemandBillPlugin.havProperty(rowMeta, DefaultField.RequireField.PLANSCOPE.getName().toLowerCase(Locale.ENGLISH)) ?
                    (Long) MRPUtil.convert(row.getLong(DefaultField.RequireField.PLANSCOPE.getName().toLowerCase(Locale.ENGLISH)), 0L) : Long.valueOf(0L);
            Long projectNumber = SelectDemandBillPlugin.havProperty(rowMeta, DefaultField.RequireField.PROJECTNUMBER.getName().toLowerCase(Locale.ENGLISH)) ?
                    (Long) MRPUtil.convert(row.getLong(DefaultField.RequireField.PROJECTNUMBER.getName().toLowerCase(Locale.ENGLISH)), 0L) : Long.valueOf(0L);

            // flag means "drop this row". With both filters on, a row is kept if it matches either
            // the bill number or the material. For example, with billNos {X} and mids {5}, a row
            // for bill Y with material 5 is kept, and one for bill Y with material 6 is dropped.
            boolean flag = false;
            if (isBillNoMatch && isMaterialMatch) {
                flag = !billNos.contains(entrybillno) && !mids.contains(entrymaterial);
            } else if (isBillNoMatch) {
                flag = !billNos.contains(entrybillno);
            } else if (isMaterialMatch) {
                flag = !mids.contains(entrymaterial);
            }

            if (flag) {
                continue;
            }
            // Counting happens before the limit check, so rows past the limit still raise count
            // but take no seq number and add no grid row.
            count++;
            if (count > maxRowCount) {
                continue;
            }
            seq++;
            // Values follow the createEntrys column order; the entrybilltype column receives
            // resId, the register id passed in.
            vs.addRow(new Object[]{
                    seq, entrybillno, entrymaterial, entryunit, demandqty, demanddate, resId, id, entryid, entryseq, billEntryKey,
                    requireorg, billtype, configuredcode, tracknumber, auxpty, warehouse, planscope, runtype, projectNumber
            });
            // The extension hook runs once for each row actually added, with the source row and
            // its meta, and never for skipped rows.
            pluginProxy.callReplaceIfPresent(plugin -> plugin.addValues(vs, rowMeta, row));
        }
        return count;
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        if (StringUtils.equalsIgnoreCase(evt.getItemKey(), "ok")) {
            this.doOk();
        }
    }

    /**
     * Needs at least one selected row, or it shows a tip and returns without closing. The selected
     * rows become a JSON list under the entry-entity key, and the caller's "row" parameter is
     * passed back unchanged. The data is returned to the parent before the form closes.
     */
    private void doOk() {
        EntryGrid entryGrid = this.getControl(ENTRY_ENTITY);
        int[] selectRows = entryGrid.getSelectRows();
        if (selectRows.length == 0) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择一行数据。", "RequireBillListPlugin_1", "mmc-mrp-formplugin", new Object[0]));
            return;
        }
        List<DynamicObject> entrys = new ArrayList<>(selectRows.length);
        // Grid selection indexes are used directly as entry row indexes in the model.
        for (int i : selectRows) {
            entrys.add(this.getModel().getEntryRowEntity(ENTRY_ENTITY, i));
        }
        String str = SerializationUtils.toJsonString(this.getPageCacheList(entrys));
        Map<String, String> map = new HashMap<>(2);
        map.put(ENTRY_ENTITY, str);
        map.put("row", this.getView().getFormShowParameter().getCustomParam("row"));
        this.getView().returnDataToParent(map);
        this.getView().close();
    }

    /**
     * A double-click acts like the OK button and returns the current selection.
     */
    @Override
    public void entryRowDoubleClick(RowClickEvent evt) {
        RowClickEventListener.super.entryRowDoubleClick(evt);
        this.doOk();
    }

    /**
     * Listens to toolbar clicks for the OK item and to grid row clicks for double-click. The
     * search listener is added only when the search control exists on the form.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addItemClickListeners("toolbarap");
        EntryGrid entryGrid = this.getView().getControl(ENTRY_ENTITY);
        entryGrid.addRowClickListener(this);
        Search search = this.getView().getControl("searchap");
        if (search != null) {
            search.addEnterListener(this);
        }
    }

    /**
     * Turns each selected entry into a flat map for the parent. Reference fields become their
     * primary key, or 0L when empty, and the demand date becomes epoch milliseconds, or null. The
     * MRP_SELECT_BILL_EXT extension may add more values for each map.
     */
    private List<Map<String, Object>> getPageCacheList(List<DynamicObject> entrys) {
        List<Map<String, Object>> lists = new ArrayList<>(entrys.size());
        DynamicObject entrymaterial, entryunit, entrybilltype, requireorg, billtype, configuredcode, tracknumber, auxpty, warehouse, planscope, projectnumber;
        // 扩展服务
        ISelectBillAddFields addFieldsPlugin = new SelectBillAddFieldsImpl();
        PluginProxy<ISelectBillAddFields> pluginProxy = PluginProxy.create(addFieldsPlugin, ISelectBillAddFields.class,
                "MRP_SELECT_BILL_EXT", null);
        for (DynamicObject entry : entrys) {
            Map<String, Object> map = new HashMap<>();
            entrymaterial = DynamicObjDataUtil.getDynamicObjectDynamicObjectData(entry, "entrymaterial");
            entryunit = DynamicObjDataUtil.getDynamicObjectDynamicObjectData(entry, "entryunit");
            entrybilltype = DynamicObjDataUtil.getDynamicObjectDynamicObjectData(entry, "entrybilltype");
            requireorg = DynamicObjDataUtil.getDynamicObjectDynamicObjectData(entry, "requireorg");
            billtype = DynamicObjDataUtil.getDynamicObjectDynamicObjectData(entry, "billtype");
            configuredcode = DynamicObjDataUtil.getDynamicObjectDynamicObjectData(entry, "configuredcode");
            tracknumber = DynamicObjDataUtil.getDynamicObjectDynamicObjectData(entry, "tracknumber");
            auxpty = DynamicObjDataUtil.getDynamicObjectDynamicObjectData(entry, "auxpty");
            warehouse = DynamicObjDataUtil.getDynamicObjectDynamicObjectData(entry, "warehouse");
            planscope = DynamicObjDataUtil.getDynamicObjectDynamicObjectData(entry, "planscope");
            projectnumber = DynamicObjDataUtil.getDynamicObjectDynamicObjectData(entry, "projectnumber");
            map.put("entrybillno", entry.get("entrybillno"));
            map.put("entrymaterial", entrymaterial == null ? 0L : entrymaterial.getPkValue());
            map.put("entryunit", entryunit == null ? 0L : entryunit.getPkValue());
            map.put("entrybilltype", entrybilltype == null ? 0L : entrybilltype.getPkValue());
            map.put("demandqty", entry.get("demandqty"));
            map.put("demanddate", entry.getDate("demanddate") == null ? null : entry.getDate("demanddate").getTime());
            map.put("billentryid", entry.get("billentryid"));
            map.put("billid", entry.get("billid"));
            map.put("entryseq", entry.get("entryseq"));
            map.put("billentrykey", entry.get("billentrykey"));
            map.put("requireorg", requireorg == null ? 0L : requireorg.getPkValue());
            map.put("billtype", billtype == null ? 0L : billtype.getPkValue());
            map.put("configuredcode", configuredcode == null ? 0L : configuredcode.getPkValue());
            map.put("tracknumber", tracknumber == null ? 0L : tracknumber.getPkValue());
            map.put("auxpty", auxpty == null ? 0L : auxpty.getPkValue());
            map.put("warehouse", warehouse == null ? 0L : warehouse.getPkValue());
            map.put("planscope", planscope == null ? 0L : planscope.getPkValue());
            map.put("runtype", entry.get("runtype"));
            map.put("projectnumber", projectnumber == null ? 0L : projectnumber.getPkValue());
            // The extension sees the finished map and its source entry, so it can add keys or
            // replace them.
            pluginProxy.callReplaceIfPresent(plugin -> plugin.addReturnData(map, entry));
            lists.add(map);
        }
        return lists;
    }

    /**
     * Gathers search terms for the two filter fields and runs a new search. Each value is split on
     * single spaces; for example, "A01 A02" under filter_entrybillno adds A01 and A02 as bill
     * numbers. Other field keys are ignored. Empty sets are passed when nothing applies, which
     * makes doSearch show every row.
     */
    public void search(SearchEnterEvent e) {
        List<Map<String, Object>> searchFields = e.getSearchFields();
        Set<String> billNos = new HashSet<>(16);
        Set<String> materialNums = new HashSet<>(16);
        if (searchFields != null && !searchFields.isEmpty()) {
            List<String> fieldName;
            List<String> value;
            for (Map<String, Object> map : searchFields) {
                fieldName = (List<String>) map.get("fieldName");
                value = (List<String>) map.get("value");
                for (String field : fieldName) {
                    for (String s : value) {
                        String[] split = s.split(" ");
                        if (split.length > 0) {
                            if ("filter_entrybillno".equalsIgnoreCase(field)) {
                                billNos.addAll(Arrays.asList(split));
                            } else if ("filter_entrymaterial".equalsIgnoreCase(field)) {
                                materialNums.addAll(Arrays.asList(split));
                            }
                        }
                    }
                }
            }
        }

        // Material numbers are passed as text; doSearch resolves them to ids before filtering.
        this.doSearch(billNos, materialNums);
    }

}
