// Stand-in for the host platform's service factory. The schedule manager it gives disables a job's schedule
// by marking its sch_task record disabled in the store.
package kd.bos.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.schedule.api.ScheduleManager;
import kd.bos.standin.Host;
import kd.bos.standin.Query;
import kd.bos.standin.Store;
import kd.bos.orm.query.QFilter;

public class ServiceFactory {
    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> type) {
        if (type != ScheduleManager.class) {
            throw new IllegalArgumentException("no stand-in service " + type.getName());
        }
        ScheduleManager manager = jobId -> {
            Host.LOG.add("disableSchedule " + jobId);
            for (DynamicObject task : Query.records("sch_task", new QFilter[] {new QFilter("job", "=", jobId)})) {
                task.set("enable", false);
                Store.save(task);
            }
        };
        return (T) manager;
    }
}
