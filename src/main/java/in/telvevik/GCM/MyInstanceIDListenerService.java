/*
 * Reacts to a refreshed Firebase instance ID token by saving it in three places: the default
 * SharedPreferences, a new child of the UserNew node in Firebase Realtime Database, and
 * RegistrationIntentService, which is started with the token and an onTokenRefresh flag as extras.
 */
package in.telvevik.GCM;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

public class MyInstanceIDListenerService extends FirebaseInstanceIdService {

    private void saveToken(String token) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        // GCM marks that a token is stored and GCM_KEY holds it; apply writes to disk
        // asynchronously.
        editor.putBoolean("GCM", true);
        editor.putString("GCM_KEY", token);
        editor.apply();

        // store the token under a new child of "UserNew"
        final DatabaseReference mDb;
        mDb=FirebaseDatabase.getInstance().getReference("UserNew");
        // push() generates a fresh unique key each time, so every refresh adds another entry and
        // earlier tokens stay in place.
        mDb.child(mDb.push().getKey()).setValue(token);


        Intent intent = new Intent(this, RegistrationIntentService.class);
        intent.putExtra("onTokenRefresh", true);
        intent.putExtra("token", token);
        startService(intent);
    }

    @Override
    public void onTokenRefresh() {
        // The token is read from FirebaseInstanceId at the moment of the refresh callback and
        // handed straight to saveToken.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        saveToken(refreshedToken);
    }
}
