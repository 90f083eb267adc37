// Stand-in for com.google.firebase.iid.FirebaseInstanceId (Firebase Instance ID, not served here).
// The token is made locally: random, made once and kept in the app's preferences. When it is first
// made, the app's FirebaseInstanceIdService (the service that handles the
// "com.google.firebase.INSTANCE_ID_EVENT" action) is started, so its onTokenRefresh runs.
package com.google.firebase.iid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.util.Base64;

import com.google.firebase.FirebaseApp;

import java.security.SecureRandom;
import java.util.List;

public class FirebaseInstanceId {

    static final String ACTION_INSTANCE_ID_EVENT = "com.google.firebase.INSTANCE_ID_EVENT";
    private static final String PREFS = "com.google.firebase.iid.standin";
    private static final String KEY_TOKEN = "token";
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        Context context = FirebaseApp.getInstance().getApplicationContext();
        String token;
        synchronized (this) {
            SharedPreferences preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            token = preferences.getString(KEY_TOKEN, null);
            if (token != null) {
                return token;
            }
            token = newToken();
            preferences.edit().putString(KEY_TOKEN, token).commit();
        }
        announceRefresh(context);
        return token;
    }

    private static String newToken() {
        SecureRandom random = new SecureRandom();
        byte[] id = new byte[8];
        byte[] secret = new byte[96];
        random.nextBytes(id);
        random.nextBytes(secret);
        int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
        return Base64.encodeToString(id, flags) + ":" + Base64.encodeToString(secret, flags);
    }

    private static void announceRefresh(Context context) {
        Intent event = new Intent(ACTION_INSTANCE_ID_EVENT).setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(event, 0);
        if (services == null) {
            return;
        }
        for (ResolveInfo info : services) {
            if (info.serviceInfo == null) {
                continue;
            }
            Intent start = new Intent(ACTION_INSTANCE_ID_EVENT)
                    .setComponent(new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name));
            try {
                context.startService(start);
            } catch (RuntimeException e) {
                // A service that cannot be started now hears of the token on its next start.
            }
        }
    }
}
