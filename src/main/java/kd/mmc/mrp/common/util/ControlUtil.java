/*
 * Form control helpers. setOldValue puts a value into a field of the bound record without firing
 * a property change, and refreshes the field on the view.
 */
package kd.mmc.mrp.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;

public class ControlUtil {

    public static void setOldValue(IFormView view, IDataModel model, DynamicObject dataEntity, String fieldKey, Object value) {
        if (model instanceof AbstractFormDataModel) {
            AbstractFormDataModel formModel = (AbstractFormDataModel) model;
            formModel.beginInit();
            formModel.setValue(fieldKey, value);
            formModel.endInit();
        } else {
            dataEntity.set(fieldKey, value);
        }
        if (view != null) {
            view.updateView(fieldKey);
        }
    }
}
