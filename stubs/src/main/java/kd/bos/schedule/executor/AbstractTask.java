// Stand-in for the host platform's scheduled task base: the scheduler calls execute; stop ends the run by
// throwing the host's "stopped by user" exception out of the task.
package kd.bos.schedule.executor;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

public abstract class AbstractTask {
    public abstract void execute(RequestContext requestContext, Map<String, Object> param);

    public void stop() {
        throw new KDException(new ErrorCode("TASK_STOPED_BY_USER", "The task was stopped by the user."));
    }
}
