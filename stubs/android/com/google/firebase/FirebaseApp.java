// Stand-in for com.google.firebase.FirebaseApp (Firebase, not served here). It keeps the
// application context for the other Firebase stand-ins (remote config, instance id), and on
// first initialisation makes the instance-id token, as the real SDK does.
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
            if (instance != null) {
                return instance;
            }
            Context appContext = context.getApplicationContext();
            instance = app = new FirebaseApp(appContext != null ? appContext : context);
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
