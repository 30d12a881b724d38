// Stand-in for the host platform's schedule manager service.
package kd.bos.schedule.api;

public interface ScheduleManager {
    void disableSchedule(String jobId);
}
