// Stand-in for com.firebase.jobdispatcher.Constraint (Firebase JobDispatcher, not served here).
// The stand-in driver starts jobs at once, so no constraint is waited for.
package com.firebase.jobdispatcher;

public final class Constraint {

    public static final int ON_ANY_NETWORK = 2;

    private Constraint() {
    }
}
