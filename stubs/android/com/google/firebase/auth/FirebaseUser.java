// Stand-in for com.google.firebase.auth.FirebaseUser (Firebase Auth, not served here): the type
// FirebaseAuth.getCurrentUser() returns. No user is ever signed in, so nothing implements it.
package com.google.firebase.auth;

public abstract class FirebaseUser {
}
