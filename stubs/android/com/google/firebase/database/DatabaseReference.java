// Stand-in for com.google.firebase.database.DatabaseReference (Firebase Realtime Database, not
// served here): a path into FirebaseDatabase's in-memory tree. push() makes a new child with a
// unique key that sorts by creation time; setValue() writes the value at the path. getValue() is
// the stand-in's own way to read the tree back (the SDK reads through listeners).
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference {

    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static long lastPushTime;
    private static final int[] lastRandom = new int[12];

    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    static String normalize(String path) {
        StringBuilder out = new StringBuilder();
        for (String part : path.split("/")) {
            if (part.isEmpty()) {
                continue;
            }
            if (part.matches(".*[.#$\\[\\]].*")) {
                throw new IllegalArgumentException("Invalid Firebase Database path: " + path);
            }
            if (out.length() > 0) {
                out.append('/');
            }
            out.append(part);
        }
        return out.toString();
    }

    public DatabaseReference child(String pathString) {
        String sub = normalize(pathString);
        if (sub.isEmpty()) {
            return this;
        }
        return new DatabaseReference(database, path.isEmpty() ? sub : path + "/" + sub);
    }

    public DatabaseReference push() {
        return child(nextPushKey());
    }

    public String getKey() {
        if (path.isEmpty()) {
            return null;
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * The returned task is already complete, unlike the SDK's, which completes only once the
     * server has accepted the write.
     */
    public Task<Void> setValue(Object value) {
        synchronized (database.root) {
            if (value == null) {
                remove();
            } else {
                write(value);
            }
        }
        return Tasks.forResult(null);
    }

    /** Reads back what the tree holds at this path: a value, a Map of children, or null. */
    public Object getValue() {
        synchronized (database.root) {
            Object node = database.root;
            for (String part : parts()) {
                if (!(node instanceof Map)) {
                    return null;
                }
                node = ((Map<?, ?>) node).get(part);
            }
            return copy(node);
        }
    }

    private List<String> parts() {
        List<String> parts = new ArrayList<>();
        if (!path.isEmpty()) {
            for (String part : path.split("/")) {
                parts.add(part);
            }
        }
        return parts;
    }

    @SuppressWarnings("unchecked")
    private void write(Object value) {
        List<String> parts = parts();
        if (parts.isEmpty()) {
            database.root.clear();
            if (value instanceof Map) {
                // At the root, a value that is not a Map is dropped and the tree is left empty,
                // unlike the real database, whose root can hold a single value.
                database.root.putAll((Map<String, Object>) copy(value));
            }
            return;
        }
        Map<String, Object> node = database.root;
        for (int i = 0; i < parts.size() - 1; i++) {
            Object next = node.get(parts.get(i));
            if (!(next instanceof Map)) {
                next = new LinkedHashMap<String, Object>();
                node.put(parts.get(i), next);
            }
            node = (Map<String, Object>) next;
        }
        // The value is stored as the object given, with no conversion, whereas the SDK turns
        // objects into maps of their properties. An empty Map stays here as a childless node,
        // while in the SDK writing one removes the node.
        node.put(parts.get(parts.size() - 1), copy(value));
    }

    @SuppressWarnings("unchecked")
    private void remove() {
        List<String> parts = parts();
        if (parts.isEmpty()) {
            database.root.clear();
            return;
        }
        List<Map<String, Object>> chain = new ArrayList<>();
        Map<String, Object> node = database.root;
        for (int i = 0; i < parts.size() - 1; i++) {
            chain.add(node);
            Object next = node.get(parts.get(i));
            if (!(next instanceof Map)) {
                return;
            }
            node = (Map<String, Object>) next;
        }
        node.remove(parts.get(parts.size() - 1));
        // A node left with no children no longer exists, as in the real tree.
        for (int i = parts.size() - 2; i >= 0 && node.isEmpty(); i--) {
            Map<String, Object> parent = chain.get(i);
            parent.remove(parts.get(i));
            node = parent;
        }
    }

    private static Object copy(Object value) {
        if (value instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = copy(entry.getValue());
                if (child != null) {
                    out.put(String.valueOf(entry.getKey()), child);
                }
            }
            return out;
        }
        return value;
    }

    /** A 20-character key: 8 characters of the time in ms, then 12 random ones, so keys sort by time. */
    private static synchronized String nextPushKey() {
        long now = System.currentTimeMillis();
        boolean sameTime = now == lastPushTime;
        lastPushTime = now;
        char[] time = new char[8];
        for (int i = 7; i >= 0; i--) {
            time[i] = PUSH_CHARS.charAt((int) (now % 64));
            now /= 64;
        }
        if (!sameTime) {
            for (int i = 0; i < 12; i++) {
                lastRandom[i] = RANDOM.nextInt(64);
            }
        } else {
            // Within one millisecond, count up so later keys still sort after earlier ones.
            int i = 11;
            while (i >= 0 && lastRandom[i] == 63) {
                lastRandom[i] = 0;
                i--;
            }
            if (i >= 0) {
                lastRandom[i]++;
            }
        }
        StringBuilder key = new StringBuilder(new String(time));
        for (int i = 0; i < 12; i++) {
            key.append(PUSH_CHARS.charAt(lastRandom[i]));
        }
        return key.toString();
    }
}
