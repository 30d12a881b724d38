// Stand-in for the host platform's form data model. It holds the form's record; a user's or a plug-in's
// value change fires propertyChanged on the form's plug-in, except between beginInit and endInit.
package kd.bos.entity.datamodel;

import java.util.Objects;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;

public class AbstractFormDataModel implements IDataModel {
    private final MainEntityType type;
    private DynamicObject data;
    private boolean initializing;
    private Consumer<PropertyChangedArgs> changeListener = e -> { };
    /** The row of each entry that the user is on; getValue(key) of an entry field reads it (default 0). */
    private final java.util.Map<String, Integer> currentRows = new java.util.HashMap<>();

    public AbstractFormDataModel(MainEntityType type) {
        this.type = type;
        this.data = new DynamicObject(type);
    }

    public void setChangeListener(Consumer<PropertyChangedArgs> changeListener) {
        this.changeListener = changeListener;
    }

    /** Binds a record (an opened bill) to the model. */
    public void setDataEntity(DynamicObject data) {
        this.data = data;
    }

    public void beginInit() {
        initializing = true;
    }

    public void endInit() {
        initializing = false;
    }

    @Override
    public Object getValue(String key) {
        String entry = type.findEntryOf(key);
        return entry == null ? data.get(key) : getValue(key, getEntryCurrentRowIndex(entry));
    }

    public void setEntryCurrentRowIndex(String entryKey, int rowIndex) {
        currentRows.put(entryKey, rowIndex);
    }

    public int getEntryCurrentRowIndex(String entryKey) {
        return currentRows.getOrDefault(entryKey, 0);
    }

    @Override
    public Object getValue(String key, int rowIndex) {
        String entry = type.findEntryOf(key);
        if (entry == null) {
            return data.get(key);
        }
        DynamicObjectCollection rows = data.getDynamicObjectCollection(entry);
        return rowIndex < rows.size() ? rows.get(rowIndex).get(key) : null;
    }

    @Override
    public void setValue(String key, Object value) {
        setValue(key, value, type.findEntryOf(key) == null ? -1 : 0);
    }

    @Override
    public void setValue(String key, Object value, int rowIndex) {
        String entry = type.findEntryOf(key);
        DynamicObject target = data;
        if (entry != null) {
            DynamicObjectCollection rows = data.getDynamicObjectCollection(entry);
            if (rowIndex < 0 || rowIndex >= rows.size()) {
                return;
            }
            target = rows.get(rowIndex);
        }
        Object old = target.get(key);
        target.set(key, value);
        Object now = target.get(key);
        if (!initializing && !Objects.equals(old, now)) {
            IDataEntityProperty p = type.findProperty(key);
            if (p == null && entry != null) {
                p = type.getEntries().get(entry).findProperty(key);
            }
            if (p == null) {
                type.addProperty(key, "object", null);
                p = type.findProperty(key);
            }
            changeListener.accept(new PropertyChangedArgs(p, new ChangeData[] {new ChangeData(rowIndex, now, old)}));
        }
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    /**
     * The includeEntry flag is ignored in this stub, which always returns the whole bound record,
     * entry rows included; the platform uses the flag to choose whether entry data comes with the
     * record.
     */
    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return data;
    }

    @Override
    public MainEntityType getDataEntityType() {
        return type;
    }

    @Override
    public int getEntryRowCount(String entryKey) {
        return data.getDynamicObjectCollection(entryKey).size();
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int rowIndex) {
        DynamicObjectCollection rows = data.getDynamicObjectCollection(entryKey);
        return rowIndex >= 0 && rowIndex < rows.size() ? rows.get(rowIndex) : null;
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return data.getDynamicObjectCollection(entryKey);
    }

    @Override
    public void deleteEntryData(String entryKey) {
        data.getDynamicObjectCollection(entryKey).clear();
    }

    /** Adds a new row to an entry and returns its index. */
    public int createNewEntryRow(String entryKey) {
        data.getDynamicObjectCollection(entryKey).addNew();
        return getEntryRowCount(entryKey) - 1;
    }

    public int[] batchCreateNewEntryRow(String entryKey, TableValueSetter setter) {
        DynamicObjectCollection rows = data.getDynamicObjectCollection(entryKey);
        int[] created = new int[setter.getRows().size()];
        int i = 0;
        for (Object[] values : setter.getRows()) {
            DynamicObject row = rows.addNew();
            for (int f = 0; f < setter.getFields().size() && f < values.length; f++) {
                row.set(setter.getFields().get(f), values[f]);
            }
            created[i++] = rows.size() - 1;
        }
        return created;
    }
}
