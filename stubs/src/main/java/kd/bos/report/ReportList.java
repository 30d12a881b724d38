// Stand-in for the host platform's report list control.
package kd.bos.report;

import kd.bos.form.control.Control;
import kd.bos.form.events.HyperLinkClickListener;

public class ReportList extends Control {
    public void addHyperClickListener(HyperLinkClickListener listener) {
        listeners.add(listener);
    }
}
