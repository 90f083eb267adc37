// Stand-in for com.google.firebase.auth.FirebaseAuth (Firebase Auth, not served here). There is
// no Firebase sign-in here: no user is ever signed in. (The app's own sign-in is LoginActivity.)
package com.google.firebase.auth;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return null;
    }
}
