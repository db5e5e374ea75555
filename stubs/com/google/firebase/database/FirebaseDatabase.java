// Stand-in for Firebase Realtime Database: com.google.firebase.database.FirebaseDatabase. The server is
// replaced by one process-wide in-memory tree (see TreeMapper). Writes apply at once; listeners are
// told on the main thread: value listeners once on attach and again whenever the data they watch
// changes, child listeners with added/changed/moved/removed events. Priorities are not kept.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.SortedMap;

/**
 * One default instance holds a single tree that lasts only as long as the process. Unlike
 * Firebase, there is no getInstance(FirebaseApp) or getInstance(String url), no
 * setPersistenceEnabled and no goOnline or goOffline, so nothing is kept on disk and there is one
 * database only.
 */
public class FirebaseDatabase {

    private static final Executor NO_LOOPER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "no-looper-dispatch");
        t.setDaemon(true);
        return t;
    });

    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static FirebaseDatabase instance;

    private Object root;
    private final List<Registration> registrations = new ArrayList<>();
    private final Random random = new Random();
    private final int[] lastRandom = new int[12];
    private long lastPushTime = -1;

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, normalize(path));
    }

    // ---- paths ----

    static String normalize(String path) {
        StringBuilder out = new StringBuilder();
        for (String segment : segments(path)) {
            checkKey(segment);
            out.append(out.length() == 0 ? "" : "/").append(segment);
        }
        return out.toString();
    }

    static List<String> segments(String path) {
        List<String> out = new ArrayList<>();
        for (String s : path.split("/")) if (!s.isEmpty()) out.add(s);
        return out;
    }

    static void checkKey(String key) {
        if (key.isEmpty() || key.matches(".*[.#$\\[\\]].*")) {
            throw new DatabaseException("Invalid key: " + key + ". Keys must not be empty or contain '/', '.', '#', '$', '[', or ']'");
        }
    }

    private static boolean related(String a, String b) {
        return a.isEmpty() || b.isEmpty() || a.equals(b) || a.startsWith(b + "/") || b.startsWith(a + "/");
    }

    // ---- push keys: 8 chars of time, 12 random chars; later keys sort after earlier ones ----

    synchronized String nextPushKey() {
        long now = Math.max(System.currentTimeMillis(), lastPushTime);
        if (now == lastPushTime) {
            int i = 11;
            while (i >= 0 && lastRandom[i] == 63) lastRandom[i--] = 0;
            if (i >= 0) lastRandom[i]++;
        } else {
            for (int i = 0; i < 12; i++) lastRandom[i] = random.nextInt(64);
        }
        lastPushTime = now;
        char[] key = new char[20];
        for (int i = 7; i >= 0; i--, now /= 64) key[i] = PUSH_CHARS.charAt((int) (now % 64));
        for (int i = 0; i < 12; i++) key[8 + i] = PUSH_CHARS.charAt(lastRandom[i]);
        return new String(key);
    }

    // ---- the tree ----

    synchronized Object read(String path) {
        return TreeMapper.childAt(root, path);
    }

    /** Applies the writes (path to tree value, null removes) together, then raises events. */
    synchronized void write(Map<String, Object> writes) {
        for (Map.Entry<String, Object> w : writes.entrySet()) {
            root = setAt(root, segments(w.getKey()), 0, w.getValue());
        }
        for (Registration r : new ArrayList<>(registrations)) {
            boolean touched = false;
            for (String path : writes.keySet()) touched |= related(path, r.query.path);
            if (!touched) continue;
            Object view = r.query.view(read(r.query.path));
            if (!Objects.equals(view, r.last)) {
                raise(r, r.last, view);
                r.last = view;
            }
        }
    }

    /** Copy-on-write: returns a new node; maps already handed to snapshots are never changed. */
    private static Object setAt(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        SortedMap<String, Object> copy = TreeMapper.branch();
        if (node instanceof Map) copy.putAll((SortedMap<String, Object>) node);
        Object child = setAt(copy.get(path.get(i)), path, i + 1, value);
        if (child == null) copy.remove(path.get(i));
        else copy.put(path.get(i), child);
        return copy.isEmpty() ? null : copy;
    }

    // ---- listeners ----

    static final class Registration {
        final Query query;
        final ValueEventListener value;
        final ChildEventListener child;
        volatile boolean active = true;
        Object last;

        Registration(Query query, ValueEventListener value, ChildEventListener child) {
            this.query = query;
            this.value = value;
            this.child = child;
        }
    }

    synchronized void add(Registration r, boolean once) {
        Object view = r.query.view(read(r.query.path));
        if (!once) registrations.add(r);
        r.last = view;
        raise(r, null, view);
    }

    synchronized void remove(Query query, Object listener) {
        for (Registration r : new ArrayList<>(registrations)) {
            if ((r.value == listener || r.child == listener) && r.query.spec().equals(query.spec())) {
                r.active = false;
                registrations.remove(r);
            }
        }
    }

    private void raise(final Registration r, Object before, Object after) {
        final DatabaseReference ref = r.query.getRef();
        if (r.value != null) {
            final DataSnapshot snapshot = new DataSnapshot(ref, after);
            post(r, new Runnable() {
                public void run() {
                    r.value.onDataChange(snapshot);
                }
            });
            return;
        }
        final Map<String, Object> old = children(before), now = children(after);
        for (final String key : old.keySet()) {
            if (!now.containsKey(key)) {
                final DataSnapshot gone = new DataSnapshot(ref.child(key), old.get(key));
                post(r, new Runnable() {
                    public void run() {
                        r.child.onChildRemoved(gone);
                    }
                });
            }
        }
        List<String> keptOld = new ArrayList<>(old.keySet()), keptNew = new ArrayList<>(now.keySet());
        keptOld.retainAll(now.keySet());
        keptNew.retainAll(old.keySet());
        String previous = null;
        for (final String key : now.keySet()) {
            final DataSnapshot snapshot = new DataSnapshot(ref.child(key), now.get(key));
            final String prev = previous;
            previous = key;
            if (!old.containsKey(key)) {
                post(r, new Runnable() {
                    public void run() {
                        r.child.onChildAdded(snapshot, prev);
                    }
                });
            } else if (!old.get(key).equals(now.get(key))) {
                // A child whose value changed and whose position also changed gets onChildChanged
                // and then onChildMoved. These events are interleaved with added events in the new
                // key order. Firebase instead raises every removed event, then every added one,
                // then every moved one, then every changed one.
                final boolean moved = !Objects.equals(before(keptOld, key), before(keptNew, key));
                post(r, new Runnable() {
                    public void run() {
                        r.child.onChildChanged(snapshot, prev);
                        if (moved) r.child.onChildMoved(snapshot, prev);
                    }
                });
            }
        }
    }

    private static String before(List<String> keys, String key) {
        int i = keys.indexOf(key);
        return i > 0 ? keys.get(i - 1) : null;
    }

    private static Map<String, Object> children(Object view) {
        return view instanceof Map ? (Map<String, Object>) view : Collections.<String, Object>emptyMap();
    }

    private static void post(final Registration r, final Runnable call) {
        post(new Runnable() {
            public void run() {
                if (r.active) call.run();
            }
        });
    }

    /** Posts to the main Looper, or where none exists (a plain JVM) to one dispatcher thread. */
    static void post(Runnable call) {
        Looper main = Looper.getMainLooper();
        if (main != null) new Handler(main).post(call);
        else NO_LOOPER.execute(call);
    }
}
