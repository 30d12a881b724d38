// Stand-in for the host platform's form control: a key on a form, its click listeners and its listeners of
// other kinds, which the stand-in view calls when a user acts on the control.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.control.events.ClickListener;

public class Control {
    protected String key;
    protected IFormView view;
    private final List<ClickListener> clickListeners = new ArrayList<>();
    /** Listeners of the control's own kind (lookup, row click, hyperlink, search, upload, progress). */
    protected final List<Object> listeners = new ArrayList<>();

    public void bind(String key, IFormView view) {
        this.key = key;
        this.view = view;
    }

    public String getKey() {
        return key;
    }

    public void addClickListener(ClickListener listener) {
        clickListeners.add(listener);
    }

    public List<ClickListener> getClickListeners() {
        return clickListeners;
    }

    public List<Object> getListeners() {
        return listeners;
    }
}
