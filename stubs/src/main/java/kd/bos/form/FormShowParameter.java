// Stand-in for the host platform's show parameter: which form to open, how, and with what custom parameters.
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.OperationStatus;

public class FormShowParameter {
    private String formId;
    private String appId;
    private String caption;
    private Object pkId;
    private OperationStatus status;
    private CloseCallBack closeCallBack;
    private final OpenStyle openStyle = new OpenStyle();
    private final FormConfig formConfig = new FormConfig();
    private final Map<String, Object> customParams = new HashMap<>();

    /** A show parameter from a map of formId, pkId (and custom parameters for other keys). */
    public static FormShowParameter createFormShowParameter(Map<String, Object> map) {
        FormShowParameter p = map.containsKey("pkId") ? new kd.bos.bill.BillShowParameter() : new FormShowParameter();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            if ("formId".equals(e.getKey())) {
                p.setFormId((String) e.getValue());
            } else if ("pkId".equals(e.getKey())) {
                p.setPkId(e.getValue());
            } else {
                p.setCustomParam(e.getKey(), e.getValue());
            }
        }
        return p;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getFormName() {
        return kd.bos.entity.EntityMetadataCache.getDataEntityType(formId).getDisplayName().toString();
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public Object getPkId() {
        return pkId;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }

    public OperationStatus getStatus() {
        return status;
    }

    public void setStatus(OperationStatus status) {
        this.status = status;
    }

    public OpenStyle getOpenStyle() {
        return openStyle;
    }

    public FormConfig getFormConfig() {
        return formConfig;
    }

    @SuppressWarnings("unchecked")
    public <T> T getCustomParam(String key) {
        return (T) customParams.get(key);
    }

    public void setCustomParam(String key, Object value) {
        customParams.put(key, value);
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public CloseCallBack getCloseCallBack() {
        return closeCallBack;
    }

    public void setCloseCallBack(CloseCallBack closeCallBack) {
        this.closeCallBack = closeCallBack;
    }

    public void setHasRight(boolean hasRight) {
        customParams.put("hasRight", hasRight);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{formId=" + formId + (pkId == null ? "" : ", pkId=" + pkId)
            + (status == null ? "" : ", status=" + status) + (caption == null ? "" : ", caption=" + caption)
            + (openStyle.getShowType() == null ? "" : ", show=" + openStyle.getShowType()) + ", custom=" + customParams + "}";
    }
}
