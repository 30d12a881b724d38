// Stand-in for the host platform's entry collection: the rows of an entry, or a list of query results.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    private static final long serialVersionUID = 1L;
    private final DynamicObjectType rowType;
    private final transient Object parent;

    public DynamicObjectCollection(DynamicObjectType rowType, Object parent) {
        this.rowType = rowType;
        this.parent = parent;
    }

    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(rowType);
        row.set("id", kd.bos.standin.Store.genLongId());
        add(row);
        return row;
    }
}
