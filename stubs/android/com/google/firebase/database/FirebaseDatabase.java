// Stand-in for com.google.firebase.database.FirebaseDatabase (Firebase Realtime Database, not
// served here). The database is a tree kept in memory for the life of the FirebaseApp (the
// process).
package com.google.firebase.database;

import com.google.firebase.FirebaseApp;

import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private final FirebaseApp app;

    /** The tree: each inner node is a Map of child name to node; a leaf is the value stored. */
    final Map<String, Object> root = new LinkedHashMap<>();

    private FirebaseDatabase(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized FirebaseDatabase getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseDatabase(app);
        }
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, DatabaseReference.normalize(path));
    }
}
