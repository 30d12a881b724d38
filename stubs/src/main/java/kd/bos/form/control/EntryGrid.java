// Stand-in for the host platform's entry grid control: the selected rows and its row / hyperlink listeners.
package kd.bos.form.control;

import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.HyperLinkClickListener;

public class EntryGrid extends Control {
    private int[] selectRows = new int[0];

    public int[] getSelectRows() {
        return selectRows;
    }

    /** The user selects rows. */
    public void selectRows(int... rows) {
        this.selectRows = rows;
    }

    public void addRowClickListener(RowClickEventListener listener) {
        listeners.add(listener);
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        listeners.add(listener);
    }
}
