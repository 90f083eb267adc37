/*
 * Wraps one shared AsyncHttpClient for the app's JSON requests. Each request method first sets
 * headers from stored preferences, then sends the URL through toServer and posts or gets
 * asynchronously, with the result delivered to a JsonHttpResponseHandler. The client, its headers,
 * cookie store and timeout are static and shared by every caller, so each call changes settings
 * that later calls inherit. The post variants install a cookie store and the two-minute timeout
 * before sending, while getUrl keeps whatever an earlier call left.
 */
package in.telvevik.WebUtil;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.net.MalformedURLException;
import java.net.URL;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import cz.msebera.android.httpclient.impl.client.BasicCookieStore;
import com.loopj.android.http.RequestParams;

public class HttpClient {
    /**
     * Static, so every HttpClient method and every caller configures and sends through this one
     * client.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();
    private static HttpClient hclient;
    /**
     * Milliseconds: 2 * 60000 = 120000, i.e. two minutes, applied by the post methods only.
     */
    private static  int timeout= 2 * (1000 * 60);


    private HttpClient() {
        // default constuctor
    }

    /**
     * The instance holds no state of its own; all behaviour lives in the static client, so this
     * only hands out a shared object to call methods on.
     */
    public static HttpClient getInstance() {
        if (hclient == null) {
            hclient = new HttpClient();
        }

        return hclient;
    }


    /**
     * Preferences are read on every request, so a loginid stored after login is sent as the userid
     * header from the next request on; missing preferences give empty header values.
     */
    public static void setHeaders(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        client.addHeader("dev_id", preferences.getString("GCM_KEY", "")  );
        client.addHeader("User-Agent" , "telvevik.in");
        client.addHeader("userid" , preferences.getString("loginid" , ""));

    }

    /**
     * With the default preference "server" set (e.g. http://127.0.0.1:8123), every request and image goes to
     * that server, keeping the path and query of the written URL; a URL that does not parse goes
     * to the server's root. Unset, the URL is used as written.
     */
    public static String toServer(Context context, String url) {
        String server = PreferenceManager.getDefaultSharedPreferences(context).getString("server", "");
        if (server.isEmpty()) {
            return url;
        }
        try {
            return server + new URL(url).getFile();
        } catch (MalformedURLException e) {
            return server + "/";
        }
    }

    public void getUrl(Context context, String url, RequestParams params,
                       JsonHttpResponseHandler handler) {
        // No cookie store or timeout is set here, so a GET uses what the last post configured.
        setHeaders(context);
        client.get(context, toServer(context, url), params, handler);
    }

    public void post(Context context, String url, RequestParams params,
                     JsonHttpResponseHandler handler) {

        // A persistent store keeps cookies between requests and across app restarts.
        client.setCookieStore(new PersistentCookieStore(context));
        setHeaders(context);
        client.setTimeout(timeout);
        client.post(context, toServer(context, url), params, handler);


    }
    public void post(Context context, String url, RequestParams params,
                     JsonHttpResponseHandler handler , boolean retainCookies) {

        // With retainCookies false an in-memory BasicCookieStore replaces the store, and it stays
        // in place for later getUrl calls until another post sets one again.
        client.setCookieStore(retainCookies ? new PersistentCookieStore(context) : new BasicCookieStore());
        setHeaders(context);
        client.setTimeout(timeout);
        client.post(context, toServer(context, url), params, handler);


    }
    /**
     * Unlike the other methods this does not call setHeaders: it adds its own header set, which
     * stays on the shared client for later requests, and it sends no userid header itself.
     */
    public void postrunn(Context c, String url, RequestParams params,
                         JsonHttpResponseHandler handler) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(c);
        client.setCookieStore(new PersistentCookieStore(c));
        client.addHeader("dev_id", preferences.getString("GCM_KEY", "")  );
        client.addHeader("User-Agent" , "runningstatus.in");
        client.addHeader("source" , "in.runningstatus");
        client.addHeader("version" , "5.10");
        client.setTimeout(timeout);
        client.post(c, toServer(c, url), params, handler);


    }
}
