/*
 * A started service whose onCreate sends one request to the registration endpoint through the
 * shared HttpClient singleton and only logs the JSON result. It passes null as the request
 * parameters, and onStartCommand does not read the starting intent, so the token extras put there
 * by the caller are not used here. Binding is refused, and the system is told not to recreate the
 * service after its process is killed.
 */
package in.telvevik.GCM;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import in.telvevik.WebUtil.HttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;
import com.loopj.android.http.JsonHttpResponseHandler;

public class RegistrationIntentService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Binding always throws, so the service works only when started.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate(){

        final String url = "https://trains-app.example/andapp/registerdevice.php";

        // onCreate runs once per service instance, so a second startService while this instance is
        // alive does not send the request again.
        HttpClient.getInstance().getUrl(getApplicationContext(), url, null,new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {
                // The plain-text failure form defers to the library's default handling.
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            // Only the JSON object failure form logs the error body together with the throwable;
            // the other two failure forms keep the library defaults.
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                Log.e("Json exception", "" + errorResponse,throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                // Success is also logged at error level under the same tag.
                Log.e("Json exception", jsonObject.toString());
            }

        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY means the system does not recreate the service after its process is
        // killed.
        return START_NOT_STICKY;
    }
}
