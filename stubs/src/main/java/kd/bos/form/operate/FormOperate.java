// Stand-in for the host platform's form operation: its key, type and name.
package kd.bos.form.operate;

import kd.bos.dataentity.entity.LocaleString;

public class FormOperate {
    private final String operateKey;
    private final String type;
    private final LocaleString operateName;

    public FormOperate(String operateKey, String type, String operateName) {
        this.operateKey = operateKey;
        this.type = type;
        this.operateName = new LocaleString(operateName);
    }

    public String getOperateKey() {
        return operateKey;
    }

    public String getType() {
        return type;
    }

    public LocaleString getOperateName() {
        return operateName;
    }
}
