/*
 * The orgs of the planning view: bos_org records flagged fisplan.
 */
package kd.mmc.mrp.business.helper;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class PlanViewOrgHelper {

    /**
     * Queries the id of every bos_org record whose fisplan is true and gathers them into a set;
     * the set is empty when no org is flagged.
     */
    public static Set<Long> getOrgIdsByPlanView() {
        Set<Long> orgIds = new HashSet<>(16);
        for (DynamicObject org : QueryServiceHelper.query("bos_org", "id",
                new QFilter[] {new QFilter("fisplan", "=", Boolean.TRUE)})) {
            orgIds.add(org.getLong("id"));
        }
        return orgIds;
    }
}
