// Stand-in for com.firebase.jobdispatcher.Constraint (Firebase JobDispatcher, not served here).
// The stand-in driver starts jobs at once, so constraints are kept on the job but not waited for.
package com.firebase.jobdispatcher;

public final class Constraint {

    public static final int ON_ANY_NETWORK = 2;

    private Constraint() {
    }
}
