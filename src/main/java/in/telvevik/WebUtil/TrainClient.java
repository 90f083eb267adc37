/*
 * Sends the app's train, PNR, availability, fare, news and user-history requests over HTTP and
 * hands each parsed reply to a callback or fragment supplied by the caller. Most calls build a
 * JSON body wrapped as {"data": {...}}, encrypt it with MCrypt into a single "data1" form field,
 * and post it to an endpoint address that decrypt produces from fixed arguments. Replies that get
 * read carry a "data" string shaped cipher:iv, which is split on the colon, decrypted, trimmed and
 * parsed before the callback runs. The running-status calls use MCryptR with the keys "maindata"
 * and "returndata" instead, while the forum, rating and calendar calls post plain form fields. The
 * one shared instance holds no other state, so calls can come in any order; the calls tied to a
 * login read "loginid" and "authenticated" from the default shared preferences.
 */
package in.telvevik.WebUtil;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import in.telvevik.AFragment.AvInfoFragment;
import in.telvevik.AFragment.TrainAvCalFragment;
import in.telvevik.Activity.RssDetailActivity;
import in.telvevik.POJOS.Enquiry;
import in.telvevik.POJOS.NewsFOrum;
import in.telvevik.POJOS.Pnr;
import in.telvevik.POJOS.TrClass;
import in.telvevik.POJOS.Train;
import in.telvevik.POJOS.TrainAv;
import in.telvevik.POJOS.Train_Info;
import in.telvevik.Utils.Common;
import in.telvevik.Utils.MCrypt;
import in.telvevik.Utils.MCryptR;
import in.telvevik.Utils.TimeUtils;
import in.telvevik.WebUtil.Mapper.TrainVoMapper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.JsonHttpResponseHandler;
import unnamed.TrainAvCallback;
import unnamed.FareCallback;
import unnamed.CommentsCallback;
import unnamed.LiveCallback;
import unnamed.StatusMapCallback;
import unnamed.NewsCallback;
import unnamed.PnrCallback;
import unnamed.RunningStatusCallback;
import unnamed.ScheduleCallback;
import unnamed.SpecialTrainsCallback;
import unnamed.TrainCallback;
import unnamed.HistoryCallback;
import unnamed.TrainStatusCallback;
import unnamed.TrainStatusParser;

public class TrainClient {
    /**
     * The single lazily created instance; only getInstance assigns it.
     */
    private static TrainClient uniqInstance;

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private TrainClient() {
    }

    /**
     * synchronized makes the null check and the assignment one step, so two threads calling at
     * once still share one instance.
     */
    public static synchronized TrainClient getInstance() {
        if (uniqInstance == null) {
            uniqInstance = new TrainClient();
        }
        return uniqInstance;
    }

    /**
     * Posts a train rating as plain form fields. Each float score is cast to int, which truncates
     * toward zero: a score of 4.5 is sent as "4" and 0.9 as "0". No result goes back to the
     * caller.
     */
    public void trainRate(final Context context, String tno, float punctual, float food, float clean, float ticket, float safety, String review) {
        // With no network nothing is posted and no toast appears; the else branch only dismisses
        // the shared progress bar.
        if (Common.isNetworkAvailable(context)) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            RequestParams params = new RequestParams();
            params.put("type", "train");
            params.put("trainno", tno);
            params.put("punct", String.valueOf((int) punctual));
            params.put("food", String.valueOf((int) food));
            params.put("clean", String.valueOf((int) clean));
            params.put("ticket", String.valueOf((int) ticket));
            params.put("safe", String.valueOf((int) safety));
            params.put("reviewmsg", review);
            params.put("src", "app");
            // A user who never logged in sends an empty userid, the default that getString
            // returns.
            params.add("userid", preferences.getString("loginid", ""));
            String url = "https://trains.example/rate.php?";
            // All six handlers below show the same thank-you toast, so the user sees it after
            // success and after every failure alike.
            HttpClient.getInstance().post(context, url, params, new JsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    Toast.makeText(context, "Thank you for feedback", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Toast.makeText(context, "Thank you for feedback", Toast.LENGTH_SHORT).show();
                }

                // This overload does not call super; it logs the error body and the throwable
                // before the toast.
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    Log.e("Json exception", "" + errorResponse, throwable);
                    Toast.makeText(context, "Thank you for feedback", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    super.onSuccess(statusCode, headers, responseString);
                    Toast.makeText(context, "Thank you for feedback", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    super.onSuccess(statusCode, headers, response);
                    Toast.makeText(context, "Thank you for feedback", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Toast.makeText(context, "Thank you for feedback", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Common.dismissProgressbar();
        }
    }

    /**
     * Asks the server to set up an alert for the PNR pnrstr. The body is {"data": {pnr, src,
     * request "pnralert"}} passed through encrypt, and no handler hands anything back, so the
     * caller never learns the outcome.
     */
    public void createPNrNoti(final Context context, String pnrstr) {
        JSONObject root = new JSONObject();
        JSONObject data = new JSONObject();
        if (Common.isNetworkAvailable(context)) {
            try {
                data.put("pnr", pnrstr);
                data.put("src", "app");
                data.put("request", "pnralert");
                root.put("data", data);
                // root.toString serializes the nested object, and encrypt then turns that text
                // into the data1 field.
                String strData = root.toString();
                // The endpoint address is whatever decrypt returns for these fixed arguments,
                // turned into a String and trimmed; every MCrypt-based request below builds its
                // address with the same call.
                HttpClient.getInstance().post(context, new String(decrypt("b9784e3917f81316de2086adcd3279df433b51678d02b5e05f80d3f76795833680a3512240e513cd4ebe2185c41b984b", "DXEh2IPufRsoCrPC")).trim(), encrypt(strData), new JsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    }

                    @Override
                    public void onProgress(long bytesWritten, long totalSize) {
                        super.onProgress(bytesWritten, totalSize);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    }
                });
            } catch (Exception e) {
                // An exception from building the JSON or from encrypt is printed here, and then no
                // request is made.
                e.printStackTrace();
            }
        } else {
            Common.dismissProgressbar();
        }
    }

    /**
     * Fetches cached availability for one train and class. The body comes from getAvCachObject,
     * and a reply that decodes fully goes to jsonObjectCallback.JsonObject; no failure path calls
     * the callback.
     */
    public void avCacheCheck(final Context context, Enquiry enquiry, final AvInfoFragment.JsonObjectCallback jsonObjectCallback, Train train) {
        if (Common.isNetworkAvailable(context)) {
            try {
                // This is inside the try, so a null enquiry or train ends in the empty catch below
                // with no request and no callback.
                String avdata = getAvCachObject(enquiry, train).toString();
                // encrypt can throw as well; the empty catch below then drops the call without a
                // trace.
                HttpClient.getInstance().post(context, new String(decrypt("b9784e3917f81316de2086adcd3279df433b51678d02b5e05f80d3f76795833680a3512240e513cd4ebe2185c41b984b", "DXEh2IPufRsoCrPC")).trim(), encrypt(avdata), new JsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                        try {
                            // The reply's "data" string holds the hex cipher text and the IV
                            // joined by a colon. str[0] feeds decrypt as the cipher text and
                            // str[1] as the IV. A string with no colon makes str[1] throw, which
                            // the catch takes.
                            String responsestring = response.getString("data");
                            String str[] = responsestring.split(":");
                            String maindata = new String(decrypt(str[0], str[1]));
                            // trim strips leading and trailing characters up to U+0020, spaces and
                            // control characters alike, from the decrypted text before it is
                            // parsed.
                            JSONObject data = new JSONObject(maindata.trim());
                            // Reached only when the reply decodes fully. A JSONException is
                            // swallowed silently and other exceptions are printed.
                            jsonObjectCallback.JsonObject(data);
                        } catch (JSONException e) {
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {

            }
        } else {
            Common.dismissProgressbar();
        }
    }

    /**
     * Loads one page of forum or news posts of type postType and delivers them as NewsFOrum
     * objects through newsCallback.newsArr. Only a JSON array reply reaches the callback. A JSON
     * object reply is just logged and failures give no callback. With no network nothing happens
     * at all, not even a progress-bar dismissal.
     */
    public void getNewsForum(final Context context, final String postType, int page, final NewsCallback newsCallback) {
        if (Common.isNetworkAvailable(context)) {
            try {
                RequestParams params = new RequestParams();
                params.put("request", "getforum");
                params.put("page", String.valueOf(page));
                params.put("ltype", postType);
                String url = "https://trains.example/andapp/forum_news.php?";
                HttpClient.getInstance().post(context, url, params, new JsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        Log.e("Json exception", "" + errorResponse, throwable);
                    }

                    @Override
                    public void onProgress(long bytesWritten, long totalSize) {
                        super.onProgress(bytesWritten, totalSize);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {

                        ArrayList<NewsFOrum> newsFOrums = new ArrayList<>();
                        // Each entry is parsed on its own; a JSONException skips that entry only,
                        // and the loop goes on to the next.
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject jsonObject = response.getJSONObject(i);
                                NewsFOrum newsFOrum = new NewsFOrum();
                                newsFOrum.sdate = jsonObject.getString("date");
                                newsFOrum.sdecription = jsonObject.getString("description");
                                newsFOrum.stitle = jsonObject.getString("stitle");
                                newsFOrum.surl = jsonObject.getString("url");
                                newsFOrum.topicid = jsonObject.getString("topicid");
                                // image_urls is read only when the key is there and its text is
                                // not empty. If it is there but not an array, getJSONArray throws
                                // and the catch skips the whole entry.
                                if (jsonObject.has("image_urls") && !jsonObject.get("image_urls").toString().isEmpty()) {
                                    JSONArray jArr = jsonObject.getJSONArray("image_urls");
                                    String[] strarray = new String[jArr.length()];
                                    for (int j = 0; j < jArr.length(); j++) {
                                        // Each element is cast to String, and imgurls gets exactly
                                        // as many slots as the array has elements.
                                        strarray[j] = (String) jArr.get(j);
                                    }
                                    newsFOrum.imgurls = strarray;
                                }
                                // a null entry goes before every fourth item after the first
                                if (i % 4 == 0 && i != 0) {
                                    // Example: with nine good entries, indexes 0 to 8, the list
                                    // becomes 0,1,2,3,null,4,5,6,7,null,8, eleven elements in all.
                                    // An entry at index 4 that fails to parse also drops its null,
                                    // because the exception fires before this check. Readers of
                                    // newsArr must therefore accept null elements.
                                    newsFOrums.add(null);
                                }
                                newsFOrums.add(newsFOrum);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Called once after the loop, even when every entry failed, and then the
                        // list is empty.
                        newsCallback.newsArr(newsFOrums);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        Log.e("Json exception", "" + response);
                    }

                }, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the featured-video list with a GET and no parameters; the caller's own handler gets
     * the reply as it comes.
     */
    public void getYoutubeVid(final Context context, JsonHttpResponseHandler responseHandler) {
        String url = "https://trains.example/andapp/api.php?request=featuredvid";
        HttpClient.getInstance().getUrl(context, url, null, responseHandler);
    }

    /**
     * Posts a comment or forum reply under the stored login id. Only a failure with a text body
     * gives the user feedback, as a toast of the server's text.
     */
    public void addComment(final Context context, final String blog, final String stitle, final String comment, final String topicid, final RssDetailActivity rssDetailActivity) {

        String url = "https://trains.example/andapp/rail_blog.php?";
        RequestParams params = new RequestParams();
        // The endpoint decides the request shape. The blog endpoint takes "addcomments" with
        // "blogid" and "comments". Any other endpoint takes a forum "AddReply" with "topicid",
        // "replytitle" and "txtdata". blog is the endpoint address and must not be null.
        if (blog.equals(url)) {
            params.put("request", "addcomments");
            params.put("blogid", topicid);
            params.put("comments", comment);
        } else {
            params.put("request", "AddReply");
            params.put("topicid", topicid);
            params.put("replytitle", stitle);
            params.put("txtdata", comment);
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // userid is the stored "loginid", or an empty string when none is stored.
        params.add("userid", preferences.getString("loginid", ""));
        // The request goes to blog itself, so the address compared above is also the address
        // posted to.
        HttpClient.getInstance().post(context, blog, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Toast.makeText(context, responseString, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.e("Json exception", "" + errorResponse, throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {

                ArrayList<NewsFOrum> newsFOrums = new ArrayList<>();
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject jsonObject = response.getJSONObject(i);
                        NewsFOrum newsFOrum = new NewsFOrum();
                        newsFOrum.sdate = jsonObject.getString("date");
                        newsFOrum.sdecription = jsonObject.getString("description");
                        newsFOrum.stitle = jsonObject.getString("stitle");
                        newsFOrum.surl = jsonObject.getString("url");
                        newsFOrum.topicid = jsonObject.getString("topicid");
                        if (jsonObject.has("image_urls") && !jsonObject.get("image_urls").toString().isEmpty()) {
                            JSONArray jArr = jsonObject.getJSONArray("image_urls");
                            String[] strarray = new String[jArr.length()];
                            for (int j = 0; j < jArr.length(); j++) {
                                strarray[j] = (String) jArr.get(j);
                            }
                            newsFOrum.imgurls = strarray;
                        }

                        newsFOrums.add(newsFOrum);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            }
        });
    }


    /**
     * Requests today's live board for station stcode and passes the decoded reply object to
     * liveCallback.data. Failures and decoding errors are swallowed, so the callback runs only
     * when a reply decodes fully.
     */
    public void liveStation(final Context context, String stcode, final LiveCallback liveCallback) {
        JSONObject root = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        if (Common.isNetworkAvailable(context)) {
            try {
                jsonObject.put("stncode", stcode);
                // Locale.ENGLISH keeps the month name English, the form the server reads, on any
                // device.
                jsonObject.put("date", TimeUtils.getCurrentTimeInString(new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH)));

                jsonObject.put("request", "livestation");
                // The fields sit under one "data" key, so the server gets {"data": {stncode, date,
                // request}} once it is encrypted.
                root.put("data", jsonObject);
                String strDAta = root.toString();
                HttpClient.getInstance().post(context, new String(decrypt("b9784e3917f81316de2086adcd3279df433b51678d02b5e05f80d3f76795833680a3512240e513cd4ebe2185c41b984b", "DXEh2IPufRsoCrPC")).trim(), encrypt(strDAta), new JsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    }

                    @Override
                    public void onProgress(long bytesWritten, long totalSize) {
                        super.onProgress(bytesWritten, totalSize);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        try {
                            String responsestring = response.getString("data");
                            String str[] = responsestring.split(":");
                            String maindata = new String(decrypt(str[0], str[1]));
                            JSONObject data = new JSONObject(maindata.trim());
                            liveCallback.data(data);
                        } catch (Exception e) {

                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Common.dismissProgressbar();
        }
    }

    /**
     * Requests the cancelled-trains list; the body names only the source and the request. The
     * decoded reply goes to liveCallback.data, the same callback type liveStation uses, and a
     * failure calls nothing.
     */
    public void cancelled(final Context context, final LiveCallback liveCallback) {
        JSONObject root = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        if (Common.isNetworkAvailable(context)) {
            try {
                jsonObject.put("src", "APP");
                jsonObject.put("request", "cancelledtrains");
                root.put("data", jsonObject);
                String strDAta = root.toString();
                HttpClient.getInstance().post(context, new String(decrypt("b9784e3917f81316de2086adcd3279df433b51678d02b5e05f80d3f76795833680a3512240e513cd4ebe2185c41b984b", "DXEh2IPufRsoCrPC")).trim(), encrypt(strDAta), new JsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        try {
                            String responsestring = response.getString("data");
                            String str[] = responsestring.split(":");
                            String maindata = new String(decrypt(str[0], str[1]));
                            JSONObject data = new JSONObject(maindata.trim());
                            liveCallback.data(data);
                        } catch (Exception e) {
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Common.dismissProgressbar();
        }
    }

    /**
     * Requests the special-trains list with api "RAPI" and hands the decoded reply object to
     * specialTrainsCallback.data; errors of any kind end silently.
     */
    public void specialTrains(final Context context, final SpecialTrainsCallback specialTrainsCallback) {
        JSONObject root = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        if (Common.isNetworkAvailable(context)) {
            try {
                jsonObject.put("api", "RAPI");
                jsonObject.put("request", "SpecialTrains");
                root.put("data", jsonObject);
                String strDAta = root.toString();
                HttpClient.getInstance().post(context, new String(decrypt("b9784e3917f81316de2086adcd3279df433b51678d02b5e05f80d3f76795833680a3512240e513cd4ebe2185c41b984b", "DXEh2IPufRsoCrPC")).trim(), encrypt(strDAta), new JsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        try {
                            String responsestring = response.getString("data");
                            String str[] = responsestring.split(":");
                            String maindata = new String(decrypt(str[0], str[1]));
                            JSONObject data = new JSONObject(maindata.trim());
                            specialTrainsCallback.data(data);
                        } catch (Exception e) {
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Common.dismissProgressbar();
        }
    }

    /**
     * Looks up the status of a PNR. Network failures with a text or JSON-object body call
     * scokTimeout. A reply that decodes goes to PnrFail or PnrSuccess, depending on whether it
     * mentions an error.
     */
    public void pnrStatus(final Context context, String info, final PnrCallback pnrCallback) {
        JSONObject root = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        if (Common.isNetworkAvailable(context)) {
            try {

                jsonObject.put("request", "pnr");
                jsonObject.put("pnr", info);
                // "_" carries the current time in milliseconds, so no two request bodies are the
                // same.
                jsonObject.put("_", System.currentTimeMillis());
                jsonObject.put("result", "JSONDATA");
                root.put("data", jsonObject);
                String strDAta = root.toString();
                HttpClient.getInstance().post(context, new String(decrypt("b9784e3917f81316de2086adcd3279df433b51678d02b5e05f80d3f76795833680a3512240e513cd4ebe2185c41b984b", "DXEh2IPufRsoCrPC")).trim(), encrypt(strDAta), new JsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        pnrCallback.scokTimeout();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        pnrCallback.scokTimeout();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        try {
                            String responsestring = response.getString("data");
                            String str[] = responsestring.split(":");
                            String maindata = new String(decrypt(str[0], str[1]));
                            JSONObject data = new JSONObject(maindata.trim());
                            // The test scans the whole serialized reply, keys and values alike,
                            // for the text "error", and the failure message is then read from the
                            // "error" key.
                            if (data.toString().contains("error")) {
                                pnrCallback.PnrFail(data.getString("error"));

                            } else {
                                pnrCallback.PnrSuccess(data);
                            }
                        } catch (Exception e) {

                        }
                    }
                });
            } catch (Exception e) {
            }
        } else {
            Common.dismissProgressbar();
        }
    }

    /**
     * Loads the comments for topicid from the endpoint typedata. The blog endpoint is recognised
     * by exact string equality with its address and takes "blogid"; any other endpoint takes
     * "topicid". Rows map to NewsFOrum objects and are delivered through
     * commentsCallback.comments.
     */
    public void getComments(final Context context, final String typedata, String topicid, final CommentsCallback commentsCallback) {
        try {
            RequestParams params = new RequestParams();
            params.put("request", "getcomments");
            String url = "https://trains.example/andapp/rail_blog.php?";
            // A null typedata throws here; the outer catch prints it, and no request or callback
            // follows.
            if (typedata.equals(url)) {
                params.put("blogid", topicid);
            } else {
                params.put("topicid", topicid);
            }
            HttpClient.getInstance().post(context, typedata, params, new JsonHttpResponseHandler() {
                @Override
                public void onFailure (int statusCode, Header[] headers, String responseString, Throwable throwable){
                super.onFailure(statusCode, headers, responseString, throwable);
                // Only a failure with a text body calls noComment; the other failure overloads
                // leave the caller without a callback.
                commentsCallback.noComment();
            }

                @Override
                public void onFailure (int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse){
                super.onFailure(statusCode, headers, throwable, errorResponse);

            }

                @Override
                public void onFailure (int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse){
                Log.e("Json exception", "" + errorResponse, throwable);
            }

                @Override
                public void onSuccess ( int statusCode, Header[] headers, String responseString){
                super.onSuccess(statusCode, headers, responseString);
            }

                @Override
                public void onSuccess ( int statusCode, Header[] headers, JSONArray response){
                ArrayList<NewsFOrum> newsFOrums = new ArrayList<>();
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject jsonObject = response.getJSONObject(i);
                        NewsFOrum newsFOrum = new NewsFOrum();
                        // The two endpoints name their fields differently. Blog rows use
                        // updated_date, comment_text, firstname and blogid. Forum rows use
                        // posttime, replay, postname and ttopid, plus optional image_urls. Both
                        // fill the same NewsFOrum fields sdate, sdecription, stitle and topicid.
                        if (typedata.equals(url)) {
                            newsFOrum.sdate = jsonObject.getString("updated_date");
                            newsFOrum.sdecription = jsonObject.getString("comment_text");
                            newsFOrum.stitle = jsonObject.getString("firstname");
                            newsFOrum.topicid = jsonObject.getString("blogid");
                        } else {
                            newsFOrum.sdate = jsonObject.getString("posttime");
                            newsFOrum.sdecription = jsonObject.getString("replay");
                            newsFOrum.stitle = jsonObject.getString("postname");
                            newsFOrum.topicid = jsonObject.getString("ttopid");
                            if (jsonObject.has("image_urls") && !jsonObject.get("image_urls").toString().isEmpty()) {
                                JSONArray jArr = jsonObject.getJSONArray("image_urls");
                                String[] strarray = new String[jArr.length()];
                                for (int j = 0; j < jArr.length(); j++) {
                                    strarray[j] = (String) jArr.get(j);
                                }
                                newsFOrum.imgurls = strarray;
                            }
                        }
                        // A row that lacks any required key throws JSONException and is left out,
                        // while the other rows are still added.
                        newsFOrums.add(newsFOrum);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Runs once for each array reply, with an empty list if the array was empty or
                // every row failed.
                commentsCallback.comments(newsFOrums);
            }

                @Override
                public void onSuccess ( int statusCode, Header[] headers, JSONObject response){
                Log.e("Json exception", "" + response);
            }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records an availability search in the logged-in user's history, with type "AV", the from and
     * to codes and the date. Nothing happens unless the "authenticated" preference is true, and
     * there is no network check first.
     */
    public void updateUserHistory(final Context context, final Enquiry enquiry, final TrainStatusCallback callback) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (preferences.getBoolean("authenticated", false)) {
            RequestParams params = new RequestParams();
            JSONObject root = new JSONObject();
            try {
                JSONObject data = new JSONObject();
                SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
                SimpleDateFormat format1 = new SimpleDateFormat("dd-MM-yyyy");
                // The enquiry date must be dd-MMM-yyyy with an English month name. A
                // ParseException lands in the outer catch and nothing is sent. The request carries
                // the date as dd-MM-yyyy, so the month name becomes its two-digit number.
                Date mDate = format.parse(enquiry.getDate_());
                data.put("userid", preferences.getString("loginid", ""));
                data.put("type", "AV");
                data.put("fromstn ", enquiry.getFcode());
                data.put("tostn ", enquiry.getTcode());
                // Example: a date whose month reads Mar goes out with month 03; the day and year
                // stay as they were.
                data.put("date ", format1.format(mDate));
                data.put("request", "UpdateUserHistory");
                root.put("data", data);
                String str = root.toString();
                MCrypt mcrypt = new MCrypt();
                // The data1 value is built here in place, in the same shape encrypt makes: hex
                // cipher text, a colon, then MCrypt.iv.
                params.put("data1", MCrypt.bytesToHex(mcrypt.encrypt(str)) + ":" + MCrypt.iv);
                // This goes out through postrunn rather than post, to the same decrypted endpoint
                // address.
                HttpClient.getInstance().postrunn(context, new String(decrypt("b9784e3917f81316de2086adcd3279df433b51678d02b5e05f80d3f76795833680a3512240e513cd4ebe2185c41b984b", "DXEh2IPufRsoCrPC")).trim(), params, new JsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        try {
                            String responseString = response.getString("data");
                            String str[] = responseString.split(":");
                            String maindata = new String(decrypt(str[0], str[1]));
                            final JSONObject dataline = new JSONObject(maindata.trim());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Records a running-status lookup in the user's history, with type "STATUS", the train number
     * and name, and the start date, when the "authenticated" preference is true. The start date
     * must be dd MMM yyyy, with spaces and an English month name, and it is sent as dd-MM-yyyy. A
     * date in any other form ends in the catch, and nothing is sent.
     */
    public void updateUserHistory(final Context context, final Train_Info info) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (preferences.getBoolean("authenticated", false)) {
            RequestParams params = new RequestParams();
            JSONObject root = new JSONObject();
            try {
                JSONObject data = new JSONObject();
                SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
                SimpleDateFormat format1 = new SimpleDateFormat("dd-MM-yyyy");
                Date mDate = format.parse(info.getStartdate());

                data.put("userid", preferences.getString("loginid", ""));
                data.put("type", "STATUS");
                data.put("trainno", info.getTrain_number());
                data.put("trainname", info.getTrain_name());
                data.put("date", format1.format(mDate));
                data.put("request", "UpdateUserHistory");
                root.put("data", data);
                String str = root.toString();
                MCrypt mcrypt = new MCrypt();
                params.put("data1", MCrypt.bytesToHex(mcrypt.encrypt(str)) + ":" + MCrypt.iv);
                HttpClient.getInstance().postrunn(context, new String(decrypt("b9784e3917f81316de2086adcd3279df433b51678d02b5e05f80d3f76795833680a3512240e513cd4ebe2185c41b984b", "DXEh2IPufRsoCrPC")).trim(), params, new JsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        try {
                            String responseString = response.getString("data");
                            String str[] = responseString.split(":");
                            String maindata = new String(decrypt(str[0], str[1]));
                            final JSONObject data = new JSONObject(maindata.trim());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Records a PNR lookup taken from a PNR reply object. It needs the keys "pnr", "fromcode",
     * "tocode" and "dateofjourney", with the date as "dd MMM, yyyy" in English. A missing key or
     * any other date form throws before the request is built, so nothing is sent.
     */
    public void updateUserHistory(Context context, JSONObject pnrdata) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (preferences.getBoolean("authenticated", false)) {
            RequestParams params = new RequestParams();
            JSONObject root = new JSONObject();
            SimpleDateFormat format = new SimpleDateFormat("dd MMM, yyyy", Locale.ENGLISH);
            SimpleDateFormat format1 = new SimpleDateFormat("dd-MM-yyyy");
            try {
                JSONObject data = new JSONObject();
                data.put("userid", preferences.getString("loginid", ""));
                data.put("type", "PNR");
                data.put("pnr", pnrdata.getString("pnr"));
                data.put("fromstn ", pnrdata.getString("fromcode"));
                Date mDate = format.parse(pnrdata.getString("dateofjourney"));
                data.put("tostn ", pnrdata.getString("tocode"));
                data.put("date ", format1.format(mDate));
                data.put("request", "UpdateUserHistory");
                root.put("data", data);
                String str = root.toString();
                MCrypt mcrypt = new MCrypt();
                // The same data1 shape as the other history calls: hex cipher text from a new
                // MCrypt, a colon, then MCrypt.iv.
                params.put("data1", MCrypt.bytesToHex(mcrypt.encrypt(str)) + ":" + MCrypt.iv);
                HttpClient.getInstance().postrunn(context, new String(decrypt("b9784e3917f81316de2086adcd3279df433b51678d02b5e05f80d3f76795833680a3512240e513cd4ebe2185c41b984b", "DXEh2IPufRsoCrPC")).trim(), params, new JsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                        super.onSuccess(statusCode, headers, response);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        try {
                            String responseString = response.getString("data");
                            String str[] = responseString.split(":");
                            String maindata = new String(decrypt(str[0], str[1]));
                            final JSONObject dataline = new JSONObject(maindata.trim());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Loads the logged-in user's history and delivers it as one mixed list through
     * historyCallback.objects. Enquiry items for availability searches come first, then Pnr items,
     * then Train items for status lookups. A user who is not authenticated gets an empty list at
     * once, before any network check.
     */
    public void getHIstory(final Context context, final HistoryCallback historyCallback) {
        JSONObject root = new JSONObject();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (preferences.getBoolean("authenticated", false)) {
            JSONObject data = new JSONObject();
            if (Common.isNetworkAvailable(context)) {
                try {
                    data.put("userid", preferences.getString("loginid", ""));
                    data.put("request", "getuserhistory");
                    root.put("data", data);
                    String str = root.toString();
                    HttpClient.getInstance().post(context, new String(decrypt("b9784e3917f81316de2086adcd3279df433b51678d02b5e05f80d3f76795833680a3512240e513cd4ebe2185c41b984b", "DXEh2IPufRsoCrPC")).trim(), encrypt(str), new JsonHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            super.onFailure(statusCode, headers, responseString, throwable);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);

                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            Log.e("Json exception", "" + errorResponse, throwable);
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            // serverFormat reads the numeric dates in replies; enquiryFormat fixes
                            // English so the month name matches what updateUserHistory(Enquiry)
                            // parses.
                            ArrayList<Object> objects = new ArrayList<>();
                            SimpleDateFormat serverFormat = new SimpleDateFormat("dd-MM-yyyy");
                            SimpleDateFormat enquiryFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);

                            try {
                                String resp = response.getString("data");
                                String str[] = resp.split(":");
                                // A decrypted body of exactly "null" after trimming skips all
                                // parsing and yields an empty list.
                                String maindata = new String(decrypt(str[0], str[1])).trim();

                                if (!maindata.equals("null")) {
                                    JSONObject historyObject = new JSONObject(maindata);
                                    if (historyObject.has("av")) {
                                        JSONArray avarray = historyObject.getJSONArray("av");
                                        for (int i = 0; i < avarray.length(); i++) {
                                            Enquiry enquiry = new Enquiry();
                                            // Each element is cast to JSONObject; an element that
                                            // is not an object throws ClassCastException, which
                                            // the outer catch takes like any other error.
                                            JSONObject jsonObjectav = (JSONObject) avarray.get(i);
                                            // Dates arrive as dd-MM-yyyy and are rewritten as
                                            // dd-MMM-yyyy, the form updateUserHistory(Enquiry)
                                            // parses back, with an English month name.
                                            enquiry.setDate_(enquiryFormat.format(serverFormat.parse(jsonObjectav.getString("date"))));
                                            // value holds the from and to codes joined by a tilde:
                                            // "AAA~BBB" gives fcode AAA and tcode BBB. A value
                                            // with no tilde makes index 1 throw, and parsing stops
                                            // at the outer catch.
                                            enquiry.setFcode(jsonObjectav.getString("value").split("~")[0]);
                                            enquiry.setTcode(jsonObjectav.getString("value").split("~")[1]);
                                            objects.add(enquiry);
                                        }
                                    }
                                    if (historyObject.has("pnr")) {
                                        JSONArray pnrarray = historyObject.getJSONArray("pnr");
                                        for (int i = 0; i < pnrarray.length(); i++) {
                                            Pnr pnr = new Pnr();
                                            JSONObject jsonObjectpnr = (JSONObject) pnrarray.get(i);
                                            pnr.setPnr(jsonObjectpnr.getString("value"));
                                            // PNR dates are stored exactly as the server sent
                                            // them, unlike the availability dates above, which are
                                            // reformatted.
                                            pnr.setDoj(jsonObjectpnr.getString("date"));
                                            objects.add(pnr);
                                        }
                                    }
                                    if (historyObject.has("status")) {
                                        JSONArray statusarray = historyObject.getJSONArray("status");
                                        for (int i = 0; i < statusarray.length(); i++) {
                                            Train train = new Train();
                                            JSONObject jsonObjectStatus = (JSONObject) statusarray.get(i);
                                            train.trainNo = jsonObjectStatus.getString("value");
                                            // The train name is the comment text before the first
                                            // "Running": "Xyz Express Running late" gives "Xyz
                                            // Express " with its trailing space kept, and a
                                            // comment without that word is used whole.
                                            train.trainName = jsonObjectStatus.getString("comment").split("Running")[0];
                                            train.startdate = jsonObjectStatus.getString("date");
                                            objects.add(train);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // An exception stops parsing where it happened, but items added
                                // before it are still delivered by the call below.
                                e.printStackTrace();
                            }

                            // Reached for every JSON-object reply, so the callback runs once with
                            // whatever was parsed, even an empty list.
                            historyCallback.objects(objects);


                        }
                    }, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            historyCallback.objects(new ArrayList<Object>());
        }
    }

    /**
     * Fetches a train's running status from the status endpoint and delivers the Train_Info that
     * TrainStatusParser.parseTrainInfo builds with its flag set to false. No network check comes
     * first, and only a successful decode reaches webRunnCallback; failures go only to the
     * superclass.
     */
    public void trainStatus(final Context context, final String trainNo, final String dateinput, final TrainStatusCallback webRunnCallback) {
        // The current time in milliseconds goes into the query, so the URL is different on every
        // call.
        String url = "https://status.example/andapp/stv3.php?_=" + System.currentTimeMillis();

        RequestParams params = new RequestParams();
        JSONObject sub = new JSONObject();
        try {
            JSONObject host = new JSONObject();
            // t_n_o, d_a_t_e and request go under "subdata", not under "data" as in the MCrypt
            // requests.
            host.put("t_n_o", trainNo);
            host.put("d_a_t_e", dateinput);
            host.put("request", "getrunningstatus");
            sub.put("subdata", host);
            String str = sub.toString();
            // encCode is final so the handler below can decrypt the reply's "returndata" with this
            // same MCryptR instance.
            final MCryptR encCode = new MCryptR();
            params.put("maindata", MCryptR.bytesToHex(encCode.encrypt(str)) + ":" + MCryptR.iv);
            HttpClient.getInstance().postrunn(context, url, params, new JsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);

                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        String responsestring = response.getString("returndata");
                        String str[] = responsestring.split(":");
                        String maindata = new String(encCode.decrypt(str[0], str[1]));
                        final JSONObject data = new JSONObject(maindata.trim());
                        Train_Info info = TrainStatusParser.parseTrainInfo(data, false);
                        webRunnCallback.runningStatus(info);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // super.onSuccess runs after the callback, once parsing has finished or
                    // failed.
                    super.onSuccess(statusCode, headers, response);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same exchange as trainStatus, but with request getrunningstatusmap and getintermediate "1",
     * parsed with the flag set to true and delivered to runningStatusMap. It is sent with post
     * where trainStatus uses postrunn, and the timestamped URL is built after the encryption.
     */
    public void getStatusmap(final Context context, final String trainNo, final String dateinput, final StatusMapCallback webCallback) {

        RequestParams params = new RequestParams();
        JSONObject sub = new JSONObject();
        try {
            JSONObject host = new JSONObject();
            host.put("t_n_o", trainNo);
            host.put("d_a_t_e", dateinput);
            host.put("request", "getrunningstatusmap");
            host.put("getintermediate", "1");
            sub.put("subdata", host);
            String str = sub.toString();
            final MCryptR encCode = new MCryptR();
            params.put("maindata", MCryptR.bytesToHex(encCode.encrypt(str)) + ":" + MCryptR.iv);
            String url = "https://status.example/andapp/stv3.php?_=" + System.currentTimeMillis();
            HttpClient.getInstance().post(context, url, params, new JsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        String responsestring = response.getString("returndata");
                        String str[] = responsestring.split(":");
                        String maindata = new String(encCode.decrypt(str[0], str[1]));
                        final JSONObject data = new JSONObject(maindata.trim());
                        Train_Info info = TrainStatusParser.parseTrainInfo(data, true);
                        webCallback.runningStatusMap(info);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for a train's running status at a station and start date, with the body built by
     * getRunObject. A decoded reply that mentions an error calls noRun, otherwise the parsed
     * object goes to Trdata, and network failures call timeOut.
     */
    public void runningStatus(Context context, final RunningStatusCallback runningStCallback, String trainNo, String sourceCode, String _startDate) {
        if (Common.isNetworkAvailable(context)) {
            try {
                String enquiry = getRunObject(trainNo, sourceCode, _startDate).toString();
                // getRunObject catches its own JSONException, so a failed put leaves that field
                // out instead of stopping the call.
                HttpClient.getInstance().post(context, new String(decrypt("b9784e3917f81316de2086adcd3279df433b51678d02b5e05f80d3f76795833680a3512240e513cd4ebe2185c41b984b", "DXEh2IPufRsoCrPC")).trim(), encrypt(enquiry), new JsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        runningStCallback.timeOut();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        runningStCallback.timeOut();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                        try {
                            String responsestring = response.getString("data");
                            String str[] = responsestring.split(":");
                            String maindata = new String(decrypt(str[0], str[1]));
                            // The check runs on the raw decrypted text before any parsing, so the
                            // word "error" anywhere, in a key or a value, selects noRun.
                            if (maindata.contains("error")) {
                                runningStCallback.noRun();
                            } else {
                                JSONObject data = new JSONObject(maindata.trim());
                                runningStCallback.Trdata(data);
                            }
                        } catch (JSONException e) {
                            // A JSONException, from a missing "data" key or a body that is not
                            // valid JSON, maps to timeOut. Other exceptions, such as a reply with
                            // no colon, are only printed.
                            runningStCallback.timeOut();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
            }
        } else {
            Common.dismissProgressbar();
        }

    }

    /**
     * Requests the fare for the enquiry's train, class, quota and date, with the body built by
     * getFareObject, and passes the decoded reply to fare.fareListCallback. A failure with a JSON
     * body or a reply that fails to parse calls sockTimeOut, while a failure with a text body only
     * logs the status code.
     */
    public void fareEnquiry(final Context context, Enquiry enquiry, final FareCallback fare) {
        if (Common.isNetworkAvailable(context)) {
            try {
                // getFareObject swallows its own JSONException, so here only a null enquiry or an
                // encrypt error reaches the empty catch below.
                String fareObject = getFareObject(enquiry).toString();
                HttpClient.getInstance().post(context, new String(decrypt("b9784e3917f81316de2086adcd3279df433b51678d02b5e05f80d3f76795833680a3512240e513cd4ebe2185c41b984b", "DXEh2IPufRsoCrPC")).trim(), encrypt(fareObject), new JsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        Log.d("status", "status fare enq " + statusCode);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        Log.e("Json exception", "" + errorResponse, throwable);
                        fare.sockTimeOut();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                        try {
                            String responsestring = response.getString("data");
                            String str[] = responsestring.split(":");
                            String maindata = new String(decrypt(str[0], str[1]));
                            JSONObject data = new JSONObject(maindata.trim());
                            fare.fareListCallback(data);
                        } catch (JSONException e) {
                            Log.e("Json exception", "" + e);
                            fare.sockTimeOut();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {

            }
        } else {
            Common.dismissProgressbar();
        }
    }

    /**
     * Lists the trains between two stations for the enquiry's date and quota; the body comes from
     * getEnquiryObject with request "trains". All three failure overloads call sockTimeOut, and
     * any error in decoding or mapping the reply calls noTrainsAvail.
     */
    public void trainEnquiry(final Context context, Enquiry enquiry, final TrainCallback trainCallback) {
        if (Common.isNetworkAvailable(context)) {
            try {
                String object = getEnquiryObject(enquiry, "trains").toString();
                HttpClient.getInstance().post(context, new String(decrypt("b9784e3917f81316de2086adcd3279df433b51678d02b5e05f80d3f76795833680a3512240e513cd4ebe2185c41b984b", "DXEh2IPufRsoCrPC")).trim(), encrypt(object), new JsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        trainCallback.sockTimeOut();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        trainCallback.sockTimeOut();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        trainCallback.sockTimeOut();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        try {
                            String responsestring = response.getString("data");
                            String str[] = responsestring.split(":");
                            String maindata = new String(decrypt(str[0], str[1]));
                            JSONObject data = new JSONObject(maindata.trim());
                            // parseTrainsForDay is static; if it throws, the caller also gets
                            // noTrainsAvail.
                            ArrayList<Train> trains = TrainVoMapper.parseTrainsForDay(data);
                            trainCallback.trainListCallback(trains);
                        } catch (Exception e) {
                            trainCallback.noTrainsAvail();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Common.dismissProgressbar();
        }

    }

    /**
     * Fetches one train's route and passes the TrainSchWrap from TrainVoMapper.parseSchedule to
     * scheduleCallback.schedule; every failure and decoding error calls sockTimeOut.
     */
    public void trainSchedule(final Context context, String trainNo, final ScheduleCallback scheduleCallback) {

        JSONObject root = new JSONObject();
        JSONObject data = new JSONObject();
        if (Common.isNetworkAvailable(context)) {
            try {
                // Outer whitespace is trimmed and inner spaces removed, so " 12 345 " is sent as
                // "12345". A null trainNo throws here and the catch prints it, with no request and
                // no callback.
                data.put("trainno", trainNo.trim().replace(" ", ""));
                data.put("request", "route");

                root.put("data", data);
                String object = root.toString();
                HttpClient.getInstance().post(context, new String(decrypt("b9784e3917f81316de2086adcd3279df433b51678d02b5e05f80d3f76795833680a3512240e513cd4ebe2185c41b984b", "DXEh2IPufRsoCrPC")).trim(), encrypt(object), new JsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        scheduleCallback.sockTimeOut();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        scheduleCallback.sockTimeOut();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        scheduleCallback.sockTimeOut();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        try {
                            String responsestring = response.getString("data");
                            String str[] = responsestring.split(":");
                            String maindata = new String(decrypt(str[0], str[1]));
                            JSONObject data = new JSONObject(maindata.trim());
                            TrainVoMapper voMapper = new TrainVoMapper();
                            // parseSchedule is an instance method, so a new TrainVoMapper is made
                            // for each reply.
                            TrainVoMapper.TrainSchWrap schWrap = voMapper.parseSchedule(data);
                            scheduleCallback.schedule(schWrap);
                        } catch (Exception e) {
                            scheduleCallback.sockTimeOut();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Common.dismissProgressbar();
        }

    }

    /**
     * Checks seat availability for one train. The body from getAvObject carries both the train's
     * avparam and the enquiry's train number. A decoded reply that does not mention an error is
     * mapped by parseAvailabilityWithInfo and goes to trainAvCheckCallback, and an error reply
     * goes to trainError with its message.
     */
    public void trainavCheck(final Context context, Enquiry enquiry, final TrainAvCallback availabilityCallback, Train train) {
        if (Common.isNetworkAvailable(context)) {
            // getAvObject runs before the try, so a null enquiry, train or avparam throws straight
            // out to the caller.
            String object = getAvObject(enquiry, train).toString();
            try {
                HttpClient.getInstance().post(context, new String(decrypt("b9784e3917f81316de2086adcd3279df433b51678d02b5e05f80d3f76795833680a3512240e513cd4ebe2185c41b984b", "DXEh2IPufRsoCrPC")).trim(), encrypt(object), new JsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                    }

                    // Of the three failure overloads, only this JSON-object one tells the
                    // callback.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        availabilityCallback.sockTimeOut();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                        try {
                            String responsestring = response.getString("data");
                            String str[] = responsestring.split(":");
                            String maindata = new String(decrypt(str[0], str[1]));
                            // The reply is parsed before the error test, so a body that is not a
                            // JSON object calls sockTimeOut even if it mentions an error.
                            JSONObject data = new JSONObject(maindata.trim());
                            if (!maindata.contains("error")) {
                                TrainVoMapper voMapper = new TrainVoMapper();
                                TrainVoMapper.TrainAvCheck check = voMapper.parseAvailabilityWithInfo(data);
                                availabilityCallback.trainAvCheckCallback(check);
                            } else {
                                // If the reply mentions an error but has no "error" key, getString
                                // throws and the catch reports sockTimeOut.
                                availabilityCallback.trainError(data.getString("error"));
                            }

                        } catch (Exception e) {
                            availabilityCallback.sockTimeOut();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Common.dismissProgressbar();
        }
    }

    /**
     * Checks availability directly for the enquiry's train number and class. Here the decoded
     * reply is a JSON array, not an object, and goes through parseAvailability to
     * trainAvCheckCallback. Failures with a text or JSON-object body and any decoding error call
     * sockTimeOut.
     */
    public void trainavDirect(final Context context, Enquiry enquiry, final TrainAvCallback trainAvCallback) {
        if (Common.isNetworkAvailable(context)) {
            JSONObject root = new JSONObject();
            JSONObject jsonObject = new JSONObject();
            try {

                jsonObject.put("fromcode", enquiry.getFcode());
                jsonObject.put("tocode", enquiry.getTcode());
                jsonObject.put("request", "avdirect");
                jsonObject.put("tno", enquiry.getTno());
                // Enquiry values are sent as they are; a getter that returns null drops its key,
                // since org.json's put removes a key given null.
                jsonObject.put("class", enquiry.get_class());
                jsonObject.put("date", enquiry.getDate_());
                // timestamp makes each request body unique.
                jsonObject.put("timestamp", System.currentTimeMillis());
                jsonObject.put("result", "JSONDATA");
                root.put("data", jsonObject);
                String strData = root.toString();

                HttpClient.getInstance().post(context, new String(decrypt("b9784e3917f81316de2086adcd3279df433b51678d02b5e05f80d3f76795833680a3512240e513cd4ebe2185c41b984b", "DXEh2IPufRsoCrPC")).trim(), encrypt(strData), new JsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        trainAvCallback.sockTimeOut();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        trainAvCallback.sockTimeOut();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        try {
                            String responsestring = response.getString("data");
                            String str[] = responsestring.split(":");
                            String maindata = new String(decrypt(str[0], str[1]));
                            JSONArray data = new JSONArray(maindata.trim());
                            TrainVoMapper voMapper = new TrainVoMapper();
                            TrainVoMapper.TrainAvCheck avCheck = voMapper.parseAvailability(data);
                            trainAvCallback.trainAvCheckCallback(avCheck);
                        } catch (Exception e) {
                            trainAvCallback.sockTimeOut();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Common.dismissProgressbar();
        }


    }

    /**
     * Tells the forum endpoint typedata that topic topicid was viewed; no handler passes anything
     * back to the caller.
     */
    public void postViewCountForum(Context context, String typedata, String topicid) {
        if (Common.isNetworkAvailable(context)) {
            try {
                RequestParams params = new RequestParams();
                params.put("request", "TopicViewCount");
                params.put("topicid", topicid);
                HttpClient.getInstance().post(context, typedata, params, new JsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        Log.e("Json exception", "" + errorResponse, throwable);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        super.onSuccess(statusCode, headers, responseString);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Common.dismissProgressbar();
        }
    }


    /**
     * Fetches a train's availability calendar from startdate to enddate and builds one TrainAv per
     * day, each holding one TrClass per travel class. The reply's "class" array names the classes,
     * and its "availability" object holds one entry per day, each keyed by class name.
     */
    public void trainavCal(final Context mContext, String trainno, String startdate, String enddate, final TrainAvCallback trainAvCallback) {
        if (Common.isNetworkAvailable(mContext)) {
            RequestParams params = new RequestParams();
            params.put("request", "GetAllCalender");
            params.put("trainno", trainno);
            params.put("startdt", startdate);
            params.put("enddt", enddate);
            // Plain form fields with no encryption; the reply is read as an ordinary JSON object.
            HttpClient.getInstance().post(mContext, "https://trains.example/andapp/avcal.php?", params, new JsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    trainAvCallback.sockTimeOut();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    Log.e("Json exception", "" + errorResponse, throwable);
                    trainAvCallback.sockTimeOut();

                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    super.onSuccess(statusCode, headers, responseString);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {

                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    ArrayList<TrainAv> avs = new ArrayList<>();
                    ArrayList<TrClass> trClasses = new ArrayList<>();
                    // format1 turns yyyy-MM-dd into the day and the short month name; with no
                    // Locale given, that name follows the device's default locale.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    SimpleDateFormat format1 = new SimpleDateFormat("dd-MMM");
                    // avl is a placeholder day, used only when the reply fails to parse: it gets
                    // each class read from the class array, marked NA, and an empty date.
                    TrainAv avl = new TrainAv();
                    try {
                        JSONArray jsonArray = response.getJSONArray("class");
                        // classes keeps the names in reply order and sets the length of each day's
                        // class list.
                        String[] classes = new String[jsonArray.length()];
                        for (int i = 0; i < jsonArray.length(); i++) {
                            TrClass trClass = new TrClass();
                            classes[i] = (String) jsonArray.get(i);
                            trClass.clsName = classes[i];
                            trClass.clsAvshort = "NA";
                            trClass.clsAv = "NA";
                            avl.date = "";
                            trClasses.add(trClass);
                        }
                        JSONObject jsonObject = response.getJSONObject("availability");
                        // The day keys are dropped and only their values kept, in the order keys()
                        // returns them.
                        Iterator<String> keys = jsonObject.keys();
                        JSONArray jsonArray1 = new JSONArray();
                        while (keys.hasNext()) {
                            jsonArray1.put(jsonObject.get(keys.next()));
                        }
                        for (int j = 0; j < jsonArray1.length(); j++) {
                            TrainAv trainAv = new TrainAv();
                            JSONObject jsonObject1 = jsonArray1.getJSONObject(j);
                            for (int k = 0; k < classes.length; k++) {
                                ArrayList<TrClass> trtclass = new ArrayList<>();
                                // One TrClass per class name, in the order of the class array. A
                                // class that is missing from the day or set to JSON null gets NA
                                // for both status and availability, so every day has the same
                                // number of classes.
                                for (int l = 0; l < classes.length; l++) {


                                    TrClass trClass = new TrClass();
                                    if (!jsonObject1.isNull(classes[l])) {
                                        JSONObject readClass = jsonObject1.getJSONObject(classes[l]);
                                        trClass.clsName = classes[l];
                                        trClass.clsAvshort = "" + readClass.getString("status");
                                        trClass.clsAv = "" + readClass.getString("availability");
                                        // The day's date is taken from each class entry in turn,
                                        // so the last class that has an entry sets it.
                                        trainAv.date = format1.format(format.parse(readClass.getString("date")));
                                    } else {
                                        trClass.clsName = classes[l];
                                        trClass.clsAvshort = "NA";
                                        trClass.clsAv = "NA";
                                        // A day where no class has an entry ends up with an empty
                                        // date, not null.
                                        trainAv.date = trainAv.date == null ? "" : trainAv.date;
                                    }

                                    trtclass.add(trClass);
                                }

                                trainAv.trClasses = trtclass;
                            }

                            avs.add(trainAv);
                        }
                    } catch (JSONException e) {
                        // On a JSONException the placeholder day is added after any days already
                        // built, and the callback gets that list.
                        e.printStackTrace();
                        avl.trClasses = trClasses;
                        avs.add(avl);
                        trainAvCallback.trainAVCal(avs);
                    } catch (ParseException e) {
                        // A date that does not match yyyy-MM-dd stops the loop, and the days built
                        // so far still reach the callback below.
                        e.printStackTrace();
                    }
                    trainAvCallback.trainAVCal(avs);

                }
            });

        } else {
            Common.dismissProgressbar();
        }
    }

    /**
     * Refreshes the calendar for the given classes and hands the rebuilt days straight to
     * trainAvCalFragment.update.
     */
    public void trainavCalUpdate(Context mContext, String trainno, String startdate, String enddate, final TrainAvCalFragment trainAvCalFragment, ArrayList<TrClass> classslist) {
        if (Common.isNetworkAvailable(mContext)) {
            RequestParams params = new RequestParams();
            params.put("request", "UpdateDateCalender");
            params.put("trainno", trainno);
            params.put("startdt", startdate);
            params.put("enddt", enddate);
            String classget = new String();
            for (int j = 0; j < classslist.size(); j++) {
                // Joins the class names with commas and no trailing comma: classes 1A, 2A and SL
                // give "1A,2A,SL", and an empty list sends an empty string.
                classget += (classget.equals("") ? "" : ",") + classslist.get(j).clsName;
            }
            params.put("classGET", classget);
            HttpClient.getInstance().post(mContext, "https://trains.example/andapp/avcal.php?", params, new JsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    Log.e("Json exception", "" + errorResponse, throwable);

                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    super.onSuccess(statusCode, headers, response);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    ArrayList<TrainAv> avs = new ArrayList<>();
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    SimpleDateFormat format1 = new SimpleDateFormat("dd-MMM");

                    try {
                        JSONArray jsonArray = response.getJSONArray("class");
                        String[] classes = new String[jsonArray.length()];
                        for (int i = 0; i < jsonArray.length(); i++) {
                            classes[i] = (String) jsonArray.get(i);


                        }
                        // Here availability is an array of days, not an object keyed by day as in
                        // trainavCal.
                        JSONArray jsonArray1 = response.getJSONArray("availability");
                        for (int j = 0; j < jsonArray1.length(); j++) {
                            TrainAv trainAv = new TrainAv();
                            JSONObject jsonObject1 = jsonArray1.getJSONObject(j);
                            for (int k = 0; k < classes.length; k++) {
                                ArrayList<TrClass> trClasses = new ArrayList<>();
                                for (int l = 0; l < classes.length; l++) {


                                    TrClass trClass = new TrClass();
                                    // A class with no entry for the day is left out rather than
                                    // marked NA, so days can list different numbers of classes.
                                    if (!jsonObject1.isNull(classes[l])) {
                                        JSONObject readClass = jsonObject1.getJSONObject(classes[l]);
                                        trClass.clsName = classes[l];

                                        trClass.clsAvshort = "" + readClass.getString("status");
                                        trClass.clsAv = "" + readClass.getString("availability");
                                        trainAv.date = format1.format(format.parse(readClass.getString("date")));
                                        trClasses.add(trClass);
                                    }
                                }
                                trainAv.trClasses = trClasses;
                            }
                            avs.add(trainAv);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // Runs for every JSON-object reply, with an empty or partly built list if
                    // parsing failed.
                    trainAvCalFragment.update(avs);


                }
            });

        } else {
            Common.dismissProgressbar();
        }
    }

    /**
     * Encrypts str with a new MCrypt and packs it as the single form field data1: the cipher bytes
     * as hex, a colon, then MCrypt.iv. Replies use the same cipher:iv shape, which decrypt undoes.
     */
    private RequestParams encrypt(final String str) throws Exception {
        MCrypt mcrypt = new MCrypt();
        RequestParams params = new RequestParams();
        params.put("data1", MCrypt.bytesToHex(mcrypt.encrypt(str)) + ":" + MCrypt.iv);
        return params;
    }

    /**
     * Decrypts the hex cipher text code with ivparam using a new MCrypt; it serves both reply
     * bodies and the endpoint address. Callers wrap the bytes in new String, which uses the
     * platform's default charset.
     */
    private byte[] decrypt(final String code, final String ivparam) throws Exception {
        MCrypt mcrypt = new MCrypt();
        return mcrypt.decrypt(code, ivparam);
    }

    /**
     * Builds the {"data": {...}} wrapper for the named request. org.json's put drops a key
     * whose value is null, so a missing enquiry field is simply absent from the request.
     */
    private JSONObject getEnquiryObject(Enquiry enquiry, String request) {
        JSONObject jsonObject = new JSONObject();
        JSONObject root = new JSONObject();
        try {

            jsonObject.put("from", enquiry.getFcode());
            jsonObject.put("to", enquiry.getTcode());
            jsonObject.put("request", request);
            jsonObject.put("quota", enquiry.getQuota());
            jsonObject.put("date", enquiry.getDate_());
            jsonObject.put("result", "JSONDATA");
            root.put("data", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return root;
    }

    /**
     * Builds the cached-availability body for avCacheCheck: stations, class, quota and date from
     * the enquiry, the train number from train, request traincachedav and version "2". Only
     * JSONException is caught, so a null enquiry or train throws to the caller.
     */
    private JSONObject getAvCachObject(Enquiry enquiry, Train train) {
        JSONObject object = new JSONObject();
        JSONObject root = new JSONObject();
        try {
            object.put("fromcode", enquiry.getFcode());
            object.put("tocode", enquiry.getTcode());
            object.put("request", "traincachedav");
            object.put("trainno", train.trainNo);
            object.put("version", "2");
            object.put("class", enquiry.get_class());
            object.put("quota", enquiry.getQuota());
            object.put("date", enquiry.getDate_());
            root.put("data", object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return root;

    }

    /**
     * Builds the availability-check body for trainavCheck. tno is train.avparam with each space
     * turned into a plus sign, so "A B" is sent as "A+B", while trainno is the enquiry's own train
     * number and t is the current time in milliseconds.
     */
    private JSONObject getAvObject(Enquiry enquiry, Train train) {
        JSONObject object = new JSONObject();
        JSONObject root = new JSONObject();
        try {
            object.put("fromcode", enquiry.getFcode());
            object.put("tocode", enquiry.getTcode());
            object.put("request", "avckcheck");
            object.put("tno", train.avparam.replace(" ", "+"));
            object.put("trainno", enquiry.getTno());
            object.put("t", System.currentTimeMillis());
            object.put("class", enquiry.get_class());
            object.put("quota", enquiry.getQuota());
            object.put("date", enquiry.getDate_());
            object.put("result", "JSONDATA");
            root.put("data", object);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return root;

    }

    /**
     * Builds the fare body for fareEnquiry from the enquiry's stations, train number, class, quota
     * and date, with version "2" and result "JSONDATA".
     */
    private JSONObject getFareObject(Enquiry enquiry) {
        JSONObject object = new JSONObject();
        JSONObject root = new JSONObject();
        try {
            object.put("from", enquiry.getFcode());
            object.put("to", enquiry.getTcode());
            object.put("request", "fare");
            object.put("version", "2");
            object.put("trainno", enquiry.getTno());
            object.put("class", enquiry.get_class());
            object.put("quota", enquiry.getQuota());
            object.put("date", enquiry.getDate_());
            object.put("result", "JSONDATA");
            root.put("data", object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return root;
    }

    /**
     * Builds the running-status body for runningStatus; the train number, station and date are
     * sent exactly as passed, with no trimming or reformatting.
     */
    private JSONObject getRunObject(String trainNo, String sourceCode, String dateinput) {
        JSONObject object = new JSONObject();
        JSONObject root = new JSONObject();
        try {
            object.put("request", "runningstatus");
            object.put("trainno", trainNo);
            object.put("station", sourceCode);
            object.put("date", dateinput);
            root.put("data", object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return root;

    }
}
