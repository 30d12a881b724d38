// Stand-in for the host platform's log factory: warnings and errors go to standard error.
package kd.bos.logging;

public class LogFactory {
    public static Log getLog(Class<?> type) {
        return new Log() {
            public void info(String msg) {
            }

            public void warn(String msg) {
                System.err.println("WARN " + type.getSimpleName() + ": " + msg);
            }

            public void error(Throwable e) {
                System.err.println("ERROR " + type.getSimpleName() + ": " + e);
            }
        };
    }
}
