// Stand-in for the host platform's form configuration: the plug-ins a form runs.
package kd.bos.form;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.plugin.Plugin;

public class FormConfig {
    private final List<Plugin> plugins = new ArrayList<>();

    public List<Plugin> getPlugins() {
        return plugins;
    }
}
