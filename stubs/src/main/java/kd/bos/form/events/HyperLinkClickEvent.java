// Stand-in for the host platform's hyperlink click event in a grid or report: field, row and row data.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;

public class HyperLinkClickEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private final String fieldName;
    private final int rowIndex;
    private final transient DynamicObject rowData;

    public HyperLinkClickEvent(Object source, String fieldName, int rowIndex, DynamicObject rowData) {
        super(source);
        this.fieldName = fieldName;
        this.rowIndex = rowIndex;
        this.rowData = rowData;
    }

    public String getFieldName() {
        return fieldName;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public DynamicObject getRowData() {
        return rowData;
    }
}
