// Stand-in for the host platform's request context: the current user and org of this thread's request.
package kd.bos.context;

public class RequestContext {
    private static RequestContext current = new RequestContext(1L, 100L);
    private long currUserId;
    private long orgId;

    public RequestContext(long currUserId, long orgId) {
        this.currUserId = currUserId;
        this.orgId = orgId;
    }

    public static RequestContext get() {
        return current;
    }

    /** Makes a user of an org the current one (the host's sign-in). */
    public static void set(long userId, long orgId) {
        current = new RequestContext(userId, orgId);
    }

    public static void reset() {
        set(1L, 100L);
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public long getOrgId() {
        return orgId;
    }
}
