// Stand-in for the host platform's permission service. Permissions are parameters of the stand-in host:
// "perm.orgs.<userId>" holds the list of org ids a user may use (absent: all orgs); "perm.deny.<entity>.<item>"
// set to true refuses that permission item.
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.List;

import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.standin.Host;

public class PermissionServiceHelper {
    @SuppressWarnings("unchecked")
    public static HasPermOrgResult getAllPermOrgs(long userId, String appId, String entityNum, String permItemId) {
        List<Long> orgs = (List<Long>) Host.PARAMS.get("perm.orgs." + userId);
        return orgs == null ? new HasPermOrgResult(true, new ArrayList<>()) : new HasPermOrgResult(false, orgs);
    }

    public static boolean checkPermission(Long userId, String appNumber, String entityNum, String permItemId) {
        return !Boolean.TRUE.equals(Host.PARAMS.get("perm.deny." + entityNum + "." + permItemId));
    }
}
