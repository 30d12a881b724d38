/*
 * Extension of the planning dispatch task, registered under MRP_PLAN_DISPATCH: called after the
 * stage chain with the dispatch record, its detail record and the task parameters, and returns
 * the record the task goes on with.
 */
package kd.mmc.mrp.business.custom.ext;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public interface IPlanDispatchTaskExt {

    DynamicObject executeExt(DynamicObject dispatch, DynamicObject detail, Map<String, Object> param);
}
