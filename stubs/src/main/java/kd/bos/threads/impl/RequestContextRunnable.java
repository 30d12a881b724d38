// Stand-in for the host platform's runnable that runs a task under a request context.
package kd.bos.threads.impl;

import kd.bos.context.RequestContext;

public class RequestContextRunnable implements Runnable {
    private final Runnable task;
    private final RequestContext context;

    public RequestContextRunnable(Runnable task, RequestContext context) {
        this.task = task;
        this.context = context;
    }

    @Override
    public void run() {
        RequestContext.set(context.getCurrUserId(), context.getOrgId());
        task.run();
    }
}
