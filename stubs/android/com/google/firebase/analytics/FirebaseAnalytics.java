// Stand-in for com.google.firebase.analytics.FirebaseAnalytics (Firebase Analytics, not served
// here). There is no analytics service: events and properties are accepted and kept nowhere.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

public final class FirebaseAnalytics {

    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
    }

    public void setUserProperty(String name, String value) {
    }

    public void setMinimumSessionDuration(long milliseconds) {
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
    }
}
