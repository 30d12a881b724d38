// Stand-in for the host platform's plug-in registration of a form: a class name and whether it runs.
package kd.bos.entity.plugin;

public class Plugin {
    private String className;
    private boolean enabled;

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
