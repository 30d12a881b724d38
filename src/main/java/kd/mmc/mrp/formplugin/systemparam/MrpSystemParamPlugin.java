/*
 * Backs three interactive fields of the MRP system parameter form. The fieldname field opens a
 * modal tree of pm_purorderbill fields; the chosen field id comes back through closedCallBack and
 * is stored in fieldtag, with its full caption in fieldname. The supdem_range field opens
 * mrp_supdem_rangenew for the org in the parent view's orgfield, editing that org's first range or
 * creating one, and keeps supdem_range_id paired with the shown label. The materialgroupstandard
 * picker is filtered to records created by that same org.
 */
package kd.mmc.mrp.formplugin.systemparam;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Row;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.designer.botp.BillTreeBuildParameter;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.mpscmm.msplan.mrp.business.helper.BillFieldEntityHelper;

public class MrpSystemParamPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {


    private static final String FORMID_SELECTFIELD="msplan_billfieldselect";
    private static final String FIELD_NAME="fieldname";
    private static final String FIELD_TAG = "fieldtag";
    private static final String CUSTPARAM_TREENODES = "treenodes";
    private static final String CLOSECALLBACK_FIELDSELECT = "fileld_select";

    private static final String SUPDEM_RANGE = "supdem_range";
    private static final String SUPDEM_RANGE_ID = "supdem_range_id";
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);

        String fieldname =(String) this.getModel().getValue(FIELD_NAME);
        // The default caption is only written when fieldname has no value, so an existing choice
        // is not overwritten when the form is created.
        if(fieldname !=null){
            return ;
        }
        this.getModel().setValue(FIELD_NAME,ResManager.loadKDString("物料明细.交货日期","MrpSystemParamPlugin_0","mmc-mrp-formplugin",new Object[0]));




    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(new String[]{FIELD_NAME, SUPDEM_RANGE});
        BasedataEdit base = this.getControl("materialgroupstandard");
        base.addBeforeF7SelectListener(this);

    }


    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control c = (Control) evt.getSource();
        // The key is lower-cased so it matches the lower-case constants whatever case the control
        // key has.
        String key = c.getKey().toLowerCase();
        if(FIELD_NAME.equals(key)){

            MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType("pm_purorderbill");
            BillTreeBuildParameter parameter = new BillTreeBuildParameter(dataEntityType);

            // The tree includes the primary key and is limited to physical fields.
            parameter.setIncludePKField(true);
            parameter.setOnlyPhysicsField(true);
            TreeNode srcBillNode = this.buildBillTreeNodes(parameter);
            String nodesJson = SerializationUtils.toJsonString(srcBillNode);
            showBillFieldForm(nodesJson,CLOSECALLBACK_FIELDSELECT);

        } else if (SUPDEM_RANGE.equals(key)) {
            Long supdem_range_id = 0L;
            String supdem_range = "";
            Long orgId = 0L;
            DynamicObject org = null;
            // The org comes from the parent view's orgfield. With no parent view, no such property
            // or an empty value, orgId stays 0 and no range lookup is made.
            IFormView parentView = this.getView().getParentView();
            if (parentView != null && parentView.getModel().getDataEntity().containsProperty("orgfield")) {
                org = (DynamicObject) parentView.getModel().getValue("orgfield");
                if (org != null) {
                    orgId = org.getLong("id");
                }
            }
            BillShowParameter parameter = getParam();
            if (orgId > 0) {
                QFilter qFilterOrg = new QFilter("org", "=", orgId);
                // Only one row is fetched, so when an org has several ranges the first one the
                // query returns is used. The label is built as billno-orgname, the same shape
                // SupDemRangeNewFormPlugin returns after saving.
                try (DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getSimpleName(), "mrp_supdem_rangenew", "id,billno", new QFilter[]{qFilterOrg}, null, 1)) {
                    if (dataSet.hasNext()) {
                        Row row = dataSet.next();
                        supdem_range_id = row.getLong(0);
                        supdem_range = String.format("%s-%s", row.getString(1), org.getString("name"));
                    }
                }
            }
            // An existing range opens in edit mode, and its id and label are written right after
            // showForm rather than in closedCallBack. Otherwise a new bill opens with the org id
            // as a string custom parameter, and the values arrive later through closedCallBack;
            // for example, orgId 0 opens a new bill with org "0".
            if (supdem_range_id > 0) {

                parameter.setStatus(OperationStatus.EDIT);
                parameter.setPkId(supdem_range_id);
                this.getView().showForm(parameter);
                this.getModel().setValue(SUPDEM_RANGE_ID, supdem_range_id);
                this.getModel().setValue(SUPDEM_RANGE, supdem_range);
            } else {
                parameter.setStatus(OperationStatus.ADDNEW);
                parameter.setCustomParam("org", orgId.toString());
                this.getView().showForm(parameter);
            }


        }
    }
    /**
     * Both branches of click share this modal parameter, whose close callback carries the
     * supdem_range action id that closedCallBack checks.
     */
    private BillShowParameter getParam(){
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("mrp_supdem_rangenew");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setHasRight(true);
        parameter.setCloseCallBack(new CloseCallBack(this, SUPDEM_RANGE));
        parameter.setAppId("mrp");
        return parameter;
    }
    /**
     * The serialized tree reaches the picker as the treenodes custom parameter, and actionId is
     * the close callback's action id that closedCallBack matches on.
     */
    private void showBillFieldForm(String nodesJson,String actionId){
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(FORMID_SELECTFIELD);
        showParameter.getCustomParams().put(CUSTPARAM_TREENODES,nodesJson);
        showParameter.setCloseCallBack(new CloseCallBack(this, actionId));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(showParameter);
    }

    /**
     * Build the bill tree, which is built according to the entity number of the bill
     */
    public TreeNode buildBillTreeNodes(BillTreeBuildParameter parameter) {
        // Works in two passes: all field nodes are indexed by id first, so the linking pass finds
        // a parent even when it is listed after its child. A node whose parentid matches no field
        // node is re-parented to the root bill node, whose id is the empty string. For example,
        // node A with an unknown parent and node B with parent A give root, then A, then B.
        MainEntityType mainType = parameter.getMainType();
        TreeNode billNode = new TreeNode("", mainType.getName(),
                mainType.getDisplayName().toString());
        billNode.setIsOpened(true);
        List<TreeNode> fldNodes = BillFieldEntityHelper.buildFldTreeNodes(parameter);
        Map<String, TreeNode> nodeMap = new HashMap<>(16);
        for (TreeNode node : fldNodes) {
            nodeMap.put(node.getId(), node);
        }

        for (TreeNode node : fldNodes) {
            TreeNode parentNode = nodeMap.get(node.getParentid());
            if (parentNode == null) {
                node.setParentid(billNode.getId());
                billNode.addChild(node);
            } else {
                parentNode.addChild(node);
            }
        }
        return billNode;
    }
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        Object returnData = closedCallBackEvent.getReturnData();

        // The returned value is the selected field id; its full caption is rebuilt from
        // pm_purorderbill metadata, the same entity the tree was built from.
        if(returnData != null && CLOSECALLBACK_FIELDSELECT.equals(closedCallBackEvent.getActionId())) {
            String  fieldId = (String)returnData;
            MainEntityType srcbillMainType =  MetadataServiceHelper.getDataEntityType("pm_purorderbill");
            String fieldCaption = BillFieldEntityHelper.buildPropFullCaption(srcbillMainType, fieldId);
            this.getModel().setValue(FIELD_NAME,fieldCaption);
            this.getModel().setValue(FIELD_TAG,fieldId);
        } else if (returnData != null && SUPDEM_RANGE.equals(closedCallBackEvent.getActionId())) {
            Map<String, Object> returnMap = (Map<String, Object>) returnData;

            // Both values go through DataType conversion, so the long and string fields accept
            // whatever object type the child form put in the map.
            Long rangeId = (Long) DataType.convertValue(DataType.LongType, returnMap.get("id"));
            String billno = (String) DataType.convertValue(DataType.StringType, returnMap.get("billno"));
            this.getModel().setValue(SUPDEM_RANGE_ID, rangeId);
            this.getModel().setValue(SUPDEM_RANGE, billno);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String name = e.getProperty().getName();
        if (SUPDEM_RANGE.equals(name)) {
            ChangeData[] changeSet = e.getChangeSet();
            for (ChangeData changeData : changeSet) {
                Object newValue = changeData.getNewValue();
                // Clearing the label to null or blank text resets supdem_range_id to 0, so no id
                // stays behind without a visible range.
                if (newValue == null || StringUtils.isBlank(newValue.toString())) {
                    this.getModel().setValue(SUPDEM_RANGE_ID, 0L);
                }
            }
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        Control c = (Control) evt.getSource();
        if ("materialgroupstandard".equals(c.getKey())) {
            // As in click, orgId falls back to 0, so without a parent org the list is filtered to
            // createorg = 0.
            Long orgId = 0L;
            IFormView parentView = this.getView().getParentView();
            if (parentView != null && parentView.getModel().getDataEntity().containsProperty("orgfield")) {
                DynamicObject org = (DynamicObject) parentView.getModel().getValue("orgfield");
                if (org != null) {
                    orgId = org.getLong("id");
                }
            }
            ListShowParameter param = (ListShowParameter) evt.getFormShowParameter();

            // The filter is appended to the list's existing QFilters, narrowing the list rather
            // than replacing filters already there.
            param.getListFilterParameter().getQFilters().add(new QFilter("createorg", "=", orgId));
        }
    }
}
