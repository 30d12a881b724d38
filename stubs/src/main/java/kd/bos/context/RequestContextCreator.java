// Stand-in for the host platform's request context creator: a worker thread gets the current user's context.
package kd.bos.context;

public class RequestContextCreator {
    public static RequestContext createForThreadPool() {
        RequestContext rc = RequestContext.get();
        return new RequestContext(rc.getCurrUserId(), rc.getOrgId());
    }
}
