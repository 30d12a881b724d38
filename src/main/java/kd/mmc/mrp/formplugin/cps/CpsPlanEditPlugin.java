/*
 * Keeps a CPS plan form consistent with its plan type. Both the initial data binding and later
 * edits of the plan type field go through one handler. For type "A", that handler overwrites a
 * fixed set of fields and then locks or hides them. For any other type, it leaves the values alone
 * and makes those fields editable and visible again.
 */
package kd.mmc.mrp.formplugin.cps;

import java.util.EventObject;

import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.plugin.AbstractFormPlugin;

public class CpsPlanEditPlugin extends AbstractFormPlugin {

    private static final String KEY_CPSPLANTYPE = "cpsplantype";
    private static final String KEY_MFTORDERDEFAULT = "mftorderdefault";
    private static final String KEY_CPSTYPE = "cpstype";
    private static final String KEY_ISYIELD = "isyield";
    private static final String KEY_ISLOSSRATE = "islossrate";
    private static final String KEY_ISKEYPART = "iskeypart";
    private static final String KEY_RELEASEMODE = "releasemode";
    private static final String KEY_WIPBILLFIELDS = "wipbillfields";
    private static final String KEY_SUPPLY_ENTRY = "scentryentity";
    private static final String KEY_RESERVETYPE = "reservetype";
    private static final String KEY_PENTRYENTITY = "pentryentity";
    private static final String CPS_PLAN_TYPE_A = "A";
    private static final String CPS_TYPE_A = "A";
    private static final String RELEASE_MODE_NONE = "0";

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        
        Object planTypeObj = this.getModel().getValue(KEY_CPSPLANTYPE);
        String planType = planTypeObj == null ? "" : planTypeObj.toString();
        
        this.handleCpsPlanType(planType);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        
        String fieldName = e.getProperty().getName();
        
        if (KEY_CPSPLANTYPE.equals(fieldName)) {
            // Only the first entry of the change set is read; a null new value becomes "", which
            // counts as "not A".
            Object newValue = e.getChangeSet()[0].getNewValue();
            String planType = newValue == null ? "" : newValue.toString();
            this.handleCpsPlanType(planType);
        }
    }
    
    /**
     * Value writes happen only for type "A". Leaving "A" re-enables the fields but does not
     * restore the values forced earlier.
     */
    private void handleCpsPlanType(String planType) {
        
        boolean isTypeA = CPS_PLAN_TYPE_A.equals(planType);
        
        if (isTypeA) {
            // These writes touch other fields, so even if they raise change events,
            // propertyChanged only reacts to the plan type field and does not re-enter here.
            this.getModel().setValue(KEY_MFTORDERDEFAULT, false);
            this.getModel().setValue(KEY_CPSTYPE, CPS_TYPE_A);
            this.getModel().setValue(KEY_ISYIELD, false);
            this.getModel().setValue(KEY_ISLOSSRATE, false);
            this.getModel().setValue(KEY_ISKEYPART, false);
            this.getModel().setValue(KEY_RELEASEMODE, RELEASE_MODE_NONE);
            this.getModel().setValue(KEY_WIPBILLFIELDS, null);
        }
        
        // Always runs, so switching from "A" to another type shows and enables the fields again.
        this.getView().setEnable(!isTypeA, KEY_CPSTYPE);
        this.getView().setVisible(!isTypeA, KEY_ISYIELD, KEY_ISLOSSRATE, KEY_ISKEYPART, KEY_RELEASEMODE);
        this.getView().setVisible(!isTypeA, KEY_WIPBILLFIELDS);
        this.getView().setVisible(!isTypeA, KEY_PENTRYENTITY);
    }
}
