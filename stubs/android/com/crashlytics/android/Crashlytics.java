// Stand-in for com.crashlytics.android.Crashlytics (Fabric Crashlytics, not served here). There is
// no crash-report service: log lines are kept nowhere.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    public Crashlytics() {
    }

    public static void log(String message) {
    }
}
