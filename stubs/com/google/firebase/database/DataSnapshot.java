// Stand-in for Firebase Realtime Database: com.google.firebase.database.DataSnapshot, an immutable copy
// of the data at a location (or of a query's children, in query order) when an event was raised.
package com.google.firebase.database;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final DatabaseReference ref;
    private final Object node;

    DataSnapshot(DatabaseReference ref, Object node) {
        this.ref = ref;
        this.node = node;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    public boolean exists() {
        return node != null;
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(ref.child(path), TreeMapper.childAt(node, FirebaseDatabase.normalize(path)));
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    public boolean hasChildren() {
        return node instanceof Map;
    }

    public long getChildrenCount() {
        return node instanceof Map ? ((Map<?, ?>) node).size() : 0;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> out = new ArrayList<>();
        if (node instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) out.add(new DataSnapshot(ref.child((String) e.getKey()), e.getValue()));
        }
        return out;
    }

    /** The data as String, Long, Double, Boolean, Map<String, Object> or List<Object>; null if none. */
    public Object getValue() {
        return TreeMapper.toPlain(node);
    }

    /** The data as the given class: a primitive wrapper, String, Map, List or a model class. */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) TreeMapper.convert(node, valueType);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(GenericTypeIndicator<T> t) {
        return (T) TreeMapper.convert(node, ((ParameterizedType) t.getClass().getGenericSuperclass()).getActualTypeArguments()[0]);
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + getValue() + " }";
    }
}
