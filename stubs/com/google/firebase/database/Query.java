// Stand-in for Firebase Realtime Database: com.google.firebase.database.Query, a sorted and filtered
// view of the children at a location. Order of values: missing, false, true, numbers, strings,
// objects; ties and orderByKey use key order (integer keys first).
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {

    private static final int NONE = 0, KEY = 1, CHILD = 2;

    final FirebaseDatabase db;
    final String path;
    private int orderBy = NONE;
    private String orderChild;
    private boolean hasStart, hasEnd;
    private Object start, end;
    private int limit;

    Query(FirebaseDatabase db, String path) {
        this.db = db;
        this.path = path;
    }

    private Query copy() {
        Query q = new Query(db, path);
        q.orderBy = orderBy;
        q.orderChild = orderChild;
        q.hasStart = hasStart;
        q.hasEnd = hasEnd;
        q.start = start;
        q.end = end;
        q.limit = limit;
        return q;
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(db, path);
    }

    public Query orderByChild(String childPath) {
        if (orderBy != NONE) throw new IllegalArgumentException("You can't combine multiple orderBy calls!");
        Query q = copy();
        q.orderBy = CHILD;
        q.orderChild = FirebaseDatabase.normalize(childPath);
        return q;
    }

    public Query orderByKey() {
        if (orderBy != NONE) throw new IllegalArgumentException("You can't combine multiple orderBy calls!");
        Query q = copy();
        q.orderBy = KEY;
        return q;
    }

    /**
     * Only String bounds exist in this stub. The real Query also has startAt, endAt and equalTo
     * overloads that take a double or a boolean, and overloads that take a value plus a key.
     */
    public Query startAt(String value) {
        if (hasStart) throw new IllegalArgumentException("Query: startAt/equalTo was already set");
        Query q = copy();
        q.hasStart = true;
        q.start = value;
        return q;
    }

    public Query endAt(String value) {
        if (hasEnd) throw new IllegalArgumentException("Query: endAt/equalTo was already set");
        Query q = copy();
        q.hasEnd = true;
        q.end = value;
        return q;
    }

    public Query equalTo(String value) {
        return startAt(value).endAt(value);
    }

    /**
     * Only limitToFirst exists in this stub. The real Query also has limitToLast, and orderByValue
     * and orderByPriority next to the two orderBy calls here.
     */
    public Query limitToFirst(int limit) {
        if (limit <= 0) throw new IllegalArgumentException("Limit must be a positive integer!");
        Query q = copy();
        q.limit = limit;
        return q;
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.add(new FirebaseDatabase.Registration(this, listener, null), false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.add(new FirebaseDatabase.Registration(this, listener, null), true);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        db.add(new FirebaseDatabase.Registration(this, null, listener), false);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        db.remove(this, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        db.remove(this, listener);
    }

    /** Identifies the location and the query parameters (for removeEventListener). */
    String spec() {
        return path + "|" + orderBy + "|" + orderChild + "|" + hasStart + start + "|" + hasEnd + end + "|" + limit;
    }

    /** The data this query shows of the node at its location (ordered map of children, or the node). */
    Object view(Object node) {
        if (orderBy == NONE && !hasStart && !hasEnd && limit == 0) return node;
        if (!(node instanceof Map)) return null;
        List<Map.Entry<String, Object>> entries = new ArrayList<>(((Map<String, Object>) node).entrySet());
        Collections.sort(entries, new Comparator<Map.Entry<String, Object>>() {
            public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
                int c = compareOrder(orderValue(a), orderValue(b));
                return c != 0 ? c : TreeMapper.KEYS.compare(a.getKey(), b.getKey());
            }
        });
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : entries) {
            Object v = orderValue(e);
            if (hasStart && compareOrder(v, start) < 0 || hasEnd && compareOrder(v, end) > 0) continue;
            out.put(e.getKey(), e.getValue());
            if (out.size() == limit) break;
        }
        return out.isEmpty() ? null : out;
    }

    private Object orderValue(Map.Entry<String, Object> e) {
        return orderBy == KEY ? e.getKey() : orderBy == CHILD ? TreeMapper.childAt(e.getValue(), orderChild) : null;
    }

    private int compareOrder(Object a, Object b) {
        if (orderBy == KEY) return TreeMapper.KEYS.compare((String) a, (String) b);
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return ra < rb ? -1 : 1;
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return (Boolean) v ? 2 : 1;
        if (v instanceof Number) return 3;
        if (v instanceof String) return 4;
        return 5;
    }
}
