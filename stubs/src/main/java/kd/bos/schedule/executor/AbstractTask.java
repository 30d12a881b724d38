// Stand-in for the host platform's scheduled task base: the scheduler calls execute; stop marks it stopped.
package kd.bos.schedule.executor;

import java.util.Map;

import kd.bos.context.RequestContext;

public abstract class AbstractTask {
    private volatile boolean stopped;

    public abstract void execute(RequestContext requestContext, Map<String, Object> param);

    public void stop() {
        stopped = true;
    }

    public boolean isStopped() {
        return stopped;
    }
}
