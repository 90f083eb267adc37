// Stand-in for com.google.firebase.database.FirebaseDatabase (Firebase Realtime Database, not
// served here). The database is a tree kept in memory for the life of the process.
package com.google.firebase.database;

import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    /** The tree: each inner node is a Map of child name to node; a leaf is the value stored. */
    final Map<String, Object> root = new LinkedHashMap<>();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, DatabaseReference.normalize(path));
    }
}
