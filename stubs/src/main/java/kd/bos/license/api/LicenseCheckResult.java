// Stand-in for the host platform's licence check result.
package kd.bos.license.api;

import kd.bos.form.FormShowParameter;

public class LicenseCheckResult {
    private final boolean hasLicense;
    private String msg;
    private final FormShowParameter cancelFormShowParameter;

    public LicenseCheckResult(boolean hasLicense, String msg, FormShowParameter cancelFormShowParameter) {
        this.hasLicense = hasLicense;
        this.msg = msg;
        this.cancelFormShowParameter = cancelFormShowParameter;
    }

    public boolean getHasLicense() {
        return hasLicense;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public FormShowParameter getCancelFormShowParameter() {
        return cancelFormShowParameter;
    }
}
