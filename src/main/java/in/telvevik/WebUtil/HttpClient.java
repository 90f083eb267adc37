package in.telvevik.WebUtil;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import unnamed.RequestClient;
import unnamed.ResponseHandler;
import unnamed.RequestParams;

public class HttpClient {
    private static RequestClient client = new RequestClient();
    private static HttpClient hclient;
    private static  int time= 2 * (1000 * 60);


    private HttpClient() {
        // default constuctor
    }

    public static HttpClient getInstance() {
        if (hclient == null) {
            hclient = new HttpClient();
        }

        return hclient;
    }


    public static void setHeaders(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        client.addHeader("dev_id", preferences.getString("GCM_KEY", "")  );
        client.addHeader("User-Agent" , "telvevik.in");
        client.addHeader("userid" , preferences.getString("loginid" , ""));

    }

    public void getUrl(Context context, String url, RequestParams params,
                       ResponseHandler handler) {
        setHeaders(context);
        client.get(context,url, params, handler);
    }

    public void post(Context context, String url, RequestParams params,
                     ResponseHandler handler) {

        client.setRetainCookies(context, true);
        setHeaders(context);
        client.setTimeout(time);
        client.post(context, url, params, handler);


    }
    public void post(Context context, String url, RequestParams params,
                     ResponseHandler handler , boolean retainCookies) {

        client.setRetainCookies(context, retainCookies);
        setHeaders(context);
        client.setTimeout(time);
        client.post(context, url, params, handler);


    }
    public void postrunn(Context c, String url, RequestParams params,
                         ResponseHandler handler) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(c);
        client.setRetainCookies(c, true);
        client.addHeader("dev_id", preferences.getString("GCM_KEY", "")  );
        client.addHeader("User-Agent" , "runningstatus.in");
        client.addHeader("source" , "in.runningstatus");
        client.addHeader("version" , "5.10");
        client.setTimeout(time);
        client.post(c, url, params, handler);


    }
}
