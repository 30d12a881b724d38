// Stand-in for the host platform's org service: an org's functions are the comma list in its bos_org field
// "orgfunctions" (e.g. "01,05").
package kd.bos.servicehelper.org;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Store;

public class OrgUnitServiceHelper {
    public static boolean checkOrgFunction(Long orgId, String functionCode) {
        DynamicObject org = Store.load("bos_org", orgId);
        String functions = org == null ? null : org.getString("orgfunctions");
        return functions != null && Arrays.asList(functions.split(",")).contains(functionCode);
    }
}
