// Stand-in for the host platform's search box control.
package kd.bos.form.control;

import kd.bos.form.control.events.SearchEnterListener;

public class Search extends Control {
    public void addEnterListener(SearchEnterListener listener) {
        listeners.add(listener);
    }
}
