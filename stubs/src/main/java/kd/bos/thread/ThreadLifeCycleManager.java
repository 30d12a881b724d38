// Stand-in for the host platform's thread life-cycle manager: the runnable runs as given.
package kd.bos.thread;

public class ThreadLifeCycleManager {
    public static Runnable wrapRunnable(Runnable runnable) {
        return runnable;
    }
}
