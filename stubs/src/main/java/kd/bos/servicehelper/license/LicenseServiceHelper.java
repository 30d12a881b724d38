// Stand-in for the host platform's licence service. It always refuses: no licence is held here, and the
// refusal names the group and shows the licence notice form in place of the one asked for.
package kd.bos.servicehelper.license;

import kd.bos.form.FormShowParameter;
import kd.bos.license.api.LicenseCheckResult;

public class LicenseServiceHelper {
    public static LicenseCheckResult checkPerformGroup(String groupNumber) {
        FormShowParameter notice = new FormShowParameter();
        notice.setFormId("bos_licensenotice");
        notice.setCustomParam("group", groupNumber);
        return new LicenseCheckResult(false, "No licence for the function group " + groupNumber + ".", notice);
    }
}
