// Stand-in for com.google.firebase.FirebaseApp (Firebase, not served here). It keeps the
// application context for the other Firebase stand-ins (remote config, database, instance id),
// and on initialisation makes the instance-id token if there is none yet, as the real SDK does.
// A process has one application; when initializeApp is given another application (as when tests
// start a fresh application in the same JVM), that one starts a new FirebaseApp, and the other
// stand-ins start afresh with it.
package com.google.firebase;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;

public class FirebaseApp {

    private static FirebaseApp instance;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public static FirebaseApp initializeApp(Context context) {
        FirebaseApp app;
        synchronized (FirebaseApp.class) {
            Context appContext = context.getApplicationContext();
            if (appContext == null) {
                appContext = context;
            }
            if (instance != null && instance.applicationContext == appContext) {
                return instance;
            }
            instance = app = new FirebaseApp(appContext);
        }
        FirebaseInstanceId.getInstance().getToken();
        return app;
    }

    public static FirebaseApp getInstance() {
        synchronized (FirebaseApp.class) {
            if (instance == null) {
                throw new IllegalStateException("Default FirebaseApp is not initialized in this process. "
                        + "Make sure to call FirebaseApp.initializeApp(Context) first.");
            }
            return instance;
        }
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
