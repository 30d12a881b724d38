// Stand-in for the host platform's form view: what a plug-in asks the open form to show or do.
package kd.bos.form;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {
    FormShowParameter getFormShowParameter();

    <T extends Control> T getControl(String key);

    IDataModel getModel();

    IFormView getParentView();

    IPageCache getPageCache();

    Object getEntityId();

    String getPageId();

    void showTipNotification(String msg);

    void showErrorNotification(String msg);

    void showSuccessNotification(String msg);

    void showMessage(String msg);

    void showMessage(String msg, String detail, MessageTypes type);

    void showErrMessage(String msg, String detail);

    void showConfirm(String msg, MessageBoxOptions options, ConfirmCallBackListener listener);

    void showForm(FormShowParameter parameter);

    void showLoading(LocaleString text);

    void hideLoading();

    void showProgressLoading(LocaleString text, int percent);

    void download(String url);

    void returnDataToParent(Object data);

    void close();

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    void invokeOperation(String operateKey);

    void updateView(String key);
}
