// Stand-in for the host platform's remote service dispatch. A call to service S of another app (or of this
// module's own server side) runs the stand-in class kd.bos.standin.remote.S: the public method of that name
// taking that many arguments, on a new instance. The call is noted in Host.LOG.
package kd.bos.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import kd.bos.standin.Host;

public class DispatchServiceHelper {
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
        Host.LOG.add("invoke " + cloudId + "/" + appId + "/" + serviceName + "." + methodName);
        try {
            Class<?> service = Class.forName("kd.bos.standin.remote." + serviceName);
            for (Method m : service.getMethods()) {
                if (m.getName().equals(methodName) && m.getParameterCount() == params.length) {
                    return m.invoke(service.getDeclaredConstructor().newInstance(), params);
                }
            }
            throw new IllegalStateException("no method " + methodName + " on stand-in service " + serviceName);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no stand-in service " + serviceName, e);
        }
    }
}
