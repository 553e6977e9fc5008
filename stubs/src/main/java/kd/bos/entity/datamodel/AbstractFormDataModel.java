/*
 * Stand-in for the host platform's form data model. setValue fires propertyChanged synchronously,
 * and only when the value really changes (references compared by id); beginInit/endInit silence
 * it. Changed fields are tracked for getDataChanged and getChangeDesc.
 */
package kd.bos.entity.datamodel;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.stub.Metadata;
import kd.bos.stub.Values;

public class AbstractFormDataModel implements IDataModel {
    private final String entityName;
    private DynamicObject dataEntity;
    private final Map<String, Integer> currentRows = new LinkedHashMap<>();
    private final Set<String> changedKeys = new LinkedHashSet<>();
    private Consumer<PropertyChangedArgs> changeListener = args -> { };
    private int initDepth;

    public AbstractFormDataModel(String entityName) {
        this.entityName = entityName;
        this.dataEntity = new DynamicObject(entityName);
    }

    /** The stand-in's own: the view's plug-ins hear changes through this listener. */
    public void setChangeListener(Consumer<PropertyChangedArgs> changeListener) {
        this.changeListener = changeListener;
    }

    /** The stand-in's own: replaces the data entity (new or loaded) and clears the changed state. */
    public void setDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
        this.currentRows.clear();
        this.changedKeys.clear();
    }

    /** The stand-in's own: marks one property as not changed by the user. */
    public void setPropertyNotChanged(String key) {
        changedKeys.remove(key);
    }

    public String getEntityName() {
        return entityName;
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    /**
     * includeEntry is ignored in this stub, which returns the same entity, entries included,
     * either way, whereas the platform's model uses the flag to decide whether entry rows are
     * included.
     */
    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return dataEntity;
    }

    private String entryOf(String key) {
        return Metadata.get().entryOf(entityName, key);
    }

    @Override
    public Object getValue(String key) {
        String entry = entryOf(key);
        return entry == null ? dataEntity.get(key) : getValue(key, getEntryCurrentRowIndex(entry));
    }

    @Override
    public Object getValue(String key, int row) {
        String entry = entryOf(key);
        if (entry == null) {
            return dataEntity.get(key);
        }
        DynamicObjectCollection rows = getEntryEntity(entry);
        return row >= 0 && row < rows.size() ? rows.get(row).get(key) : null;
    }

    @Override
    public void setValue(String key, Object value) {
        String entry = entryOf(key);
        setValue(key, value, entry == null ? -1 : getEntryCurrentRowIndex(entry));
    }

    @Override
    public void setValue(String key, Object value, int row) {
        String entry = entryOf(key);
        DynamicObject target = dataEntity;
        if (entry != null) {
            DynamicObjectCollection rows = getEntryEntity(entry);
            if (row < 0 || row >= rows.size()) {
                return;
            }
            target = rows.get(row);
        }
        Object oldValue = target.get(key);
        target.set(key, value);
        Object newValue = target.get(key);
        if (Values.same(oldValue, newValue)) {
            target.values().put(key, oldValue);
            return;
        }
        if (initDepth > 0) {
            return;
        }
        changedKeys.add(key);
        ChangeData change = new ChangeData(entry == null ? 0 : row, oldValue, newValue);
        changeListener.accept(new PropertyChangedArgs(() -> key, new ChangeData[]{change}));
    }

    @Override
    public void beginInit() {
        initDepth++;
    }

    @Override
    public void endInit() {
        initDepth = Math.max(0, initDepth - 1);
    }

    @Override
    public boolean getDataChanged() {
        return !changedKeys.isEmpty();
    }

    @Override
    public void setDataChanged(boolean changed) {
        changedKeys.clear();
        if (changed) {
            changedKeys.add("*");
        }
    }

    @Override
    public String getChangeDesc() {
        return changedKeys.isEmpty() ? "" : "changed: " + String.join(", ", changedKeys);
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return dataEntity.getDynamicObjectCollection(entryKey);
    }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        Integer row = currentRows.get(entryKey);
        return row == null ? (getEntryEntity(entryKey).isEmpty() ? -1 : 0) : row;
    }

    @Override
    public void setEntryCurrentRowIndex(String entryKey, int row) {
        currentRows.put(entryKey, row);
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        rows.addNew();
        int row = rows.size() - 1;
        currentRows.put(entryKey, row);
        return row;
    }

    /** Appends one row per row of the setter, its values given in field order. */
    public void batchCreateNewEntryRow(String entryKey, TableValueSetter setter) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        for (Object[] values : setter.getRows()) {
            DynamicObject row = rows.addNew();
            for (int i = 0; i < values.length && i < setter.getFields().size(); i++) {
                row.set(setter.getFields().get(i), values[i]);
            }
        }
    }

    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
        currentRows.remove(entryKey);
    }

    /** The data lives in the entity itself here, so there is no cache to refresh. */
    @Override
    public void updateEntryCache(DynamicObjectCollection rows) {
    }

    @Override
    public void updateCache() {
    }
}
