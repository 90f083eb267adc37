/*
 * Wraps the forum, blog, profile and timeline actions of one remote service behind a single lazily
 * created ForumClient. Most public methods first ask Common.isNetworkAvailable, then fill
 * RequestParams with a "request" action name and its arguments, post them through the shared
 * HttpClient and attach a JsonHttpResponseHandler that receives the reply later. The library hands
 * array replies to onSuccess(JSONArray) and object replies to onSuccess(JSONObject). Array replies
 * are mostly parsed field by field into NewsFOrum, FCategory, FBoard or Attachment objects and
 * passed to the caller's callback or fragment, while object replies are only logged, except in
 * getProfile and uploadTimelineMedia. Apart from the singleton, the class holds no state, so no
 * method here depends on an earlier call.
 */
package in.telvevik.WebUtil;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import in.telvevik.AFragment.AttachmentFragment;
import in.telvevik.AFragment.MEssagesFragment;
import in.telvevik.AFragment.ProfileFragment;
import in.telvevik.POJOS.Attachment;
import in.telvevik.POJOS.FBoard;
import in.telvevik.POJOS.FCategory;
import in.telvevik.POJOS.NewsFOrum;
import in.telvevik.POJOS.UserObject;
import in.telvevik.Utils.Common;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.JsonHttpResponseHandler;
import unnamed.ForumCallback;
import unnamed.NewsCallback;
import unnamed.TimelineCallback;
import unnamed.UploadCallback;
import unnamed.UploadToServerCallback;

/**
 * Holds no instance fields, so every method works only from its arguments, the default shared
 * preferences and the shared HttpClient.
 */
public class ForumClient {

    /**
     * Private so that the only way to get an instance is getInstance.
     */
    private ForumClient() {
    }

    /**
     * Stays null until the first getInstance call, then holds the one instance for the rest of the
     * process.
     */
    private static ForumClient instance = null;

    /**
     * synchronized so that two threads making the first call together cannot both see null and
     * build two instances; later calls take the lock and return the same object.
     */
    public static synchronized ForumClient getInstance() {

        if (null == instance) {
            instance = new ForumClient();
        }
        return instance;
    }

    /**
     * Posts the getBlogs action for one page to the blog endpoint and passes the parsed entries to
     * newsCallback.newsArr. When offline it shows the network alert and dismisses the progress bar
     * instead, and newsCallback hears nothing.
     */
    public void getBlogs(final Context context, int page, final NewsCallback newsCallback) {

        // This check chooses between sending the request and the offline branch at the bottom of
        // the method.
        if (Common.isNetworkAvailable(context)) {

            try {
                // The "request" value selects the server action, and page goes as text, so page 2
                // is sent as "2".
                RequestParams params = new RequestParams();
                params.put("request", "getBlogs");
                params.put("page", String.valueOf(page));
                // post returns at once; the reply arrives later through the handler methods below,
                // so the caller must not expect a result when getBlogs returns.
                HttpClient.getInstance().post(context, "https://forumhost.example/andapp/rail_blog.php?", params, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        Log.e("Json exception", "" + response);
                    }

                    @Override
                    public void onProgress(long bytesWritten, long totalSize) {
                        super.onProgress(bytesWritten, totalSize);
                    }

                    // When the error body parses as a JSON object it is only logged here; with no
                    // body at all the library also comes here with errorResponse null.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                        Log.e("Json exception", "" + errorResponse, e);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        // Only the plain-text failure path tells the caller that nothing is
                        // available; failures with a JSON body stop at logging.
                        newsCallback.noNewsAv();

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable e, JSONArray errorResponse) {
                        super.onFailure(statusCode, headers, e, errorResponse);

                    }

                    // One NewsFOrum per array element, with id, added_date, description and
                    // subject copied as strings and surl set to an empty string.
                    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                        ArrayList<NewsFOrum> newsgrpArr = new ArrayList<NewsFOrum>();
                        for (int i = 0; i < response.length(); i++) {

                            // getString throws when a key is missing, so an element without any
                            // one of the four keys is dropped whole and the loop goes on with the
                            // next one, leaving the list shorter than the reply.
                            try {
                                JSONObject tbObj;
                                tbObj = response.getJSONObject(i);
                                NewsFOrum news = new NewsFOrum();
                                news.topicid = tbObj.getString("id");
                                news.sdate = tbObj.getString("added_date");
                                news.sdecription = tbObj.getString("description");
                                news.stitle = tbObj.getString("subject");
                                news.surl = "";
                                // image_urls is read as an array only when the key is present and
                                // its text form is non-empty, otherwise imgurls is left unset for
                                // this item; a non-empty value that is not an array makes
                                // getJSONArray throw, which drops the item through the catch
                                // below.
                                if (tbObj.has("image_urls") && !tbObj.get("image_urls").toString().isEmpty()) {
                                    JSONArray jsnaryImages = tbObj.getJSONArray("image_urls");
                                    String[] imgurls = new String[jsnaryImages.length()];
                                    for (int j = 0; j < jsnaryImages.length(); j++) {
                                        // The cast needs every entry in image_urls to be a JSON
                                        // string.
                                        imgurls[j] = (String) jsnaryImages.get(j);
                                    }
                                    news.imgurls = imgurls;
                                }
                                newsgrpArr.add(news);
                                // a null entry after every fourth item marks a placeholder slot
                                if (i % 4 == 0) {
                                    // Because i starts at 0, the null follows items 0, 4, 8 and so
                                    // on: a five-element reply yields item0, null, item1, item2,
                                    // item3, item4, null, seven entries in all, and newsArr
                                    // receives them with the nulls in place.
                                    newsgrpArr.add(null);
                                }
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }
                        }
                        // Called once per array reply, even when the array is empty, so an empty
                        // page reaches newsArr as an empty list.
                        newsCallback.newsArr(newsgrpArr);

                    }
                });

            } catch (Exception e) {
                // Any exception raised while building or posting the request is only printed, and
                // no callback method runs.
                e.printStackTrace();
            }
        } else {

            // Offline path: the user sees the alert and any progress bar is dismissed, but no
            // callback is invoked.
            Common.showNETWORDDisabledAlert(context);
            Common.dismissProgressbar();
        }
    }

    /**
     * Posts getforumcate for one page and passes the categories to forumCallback.forumCate; the
     * offline branch matches getBlogs.
     */
    public void getForumCate(final Context context, String authtoken, int page, final ForumCallback forumCallback) {

        if (Common.isNetworkAvailable(context)) {


            try {
                RequestParams params = new RequestParams();
                params.put("request", "getforumcate");
                params.put("page", String.valueOf(page));
                // No failure path of this handler reaches forumCallback, so the caller only ever
                // hears about successful array replies.
                HttpClient.getInstance().post(context, "https://forumhost.example/andapp/forums.php?", params, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        Log.e("Json exception", "" + response);
                    }

                    @Override
                    public void onProgress(long bytesWritten, long totalSize) {
                        super.onProgress(bytesWritten, totalSize);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                        Log.e("Json exception", "" + errorResponse, e);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable e, JSONArray errorResponse) {
                        super.onFailure(statusCode, headers, e, errorResponse);

                    }

                    // Each element gives one FCategory from catid and catname; an element missing
                    // either key is skipped and the rest are still delivered.
                    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                        ArrayList<FCategory> newsgrpArr = new ArrayList<FCategory>();
                        for (int i = 0; i < response.length(); i++) {

                            try {
                                JSONObject tbObj;
                                tbObj = response.getJSONObject(i);
                                FCategory news = new FCategory();
                                news.cid = tbObj.getString("catid");
                                news.cname = tbObj.getString("catname");
                                newsgrpArr.add(news);

                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }
                        }
                        // Called even for an empty array, so an empty page comes through as an
                        // empty list.
                        forumCallback.forumCate(newsgrpArr);
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            Common.showNETWORDDisabledAlert(context);
            Common.dismissProgressbar();
        }
    }

    /**
     * Same flow as getForumCate but for the boards of one category: catid is sent along with the
     * page and the boards go to forumCallback.forumBoards.
     */
    public void getForumCateBOard(final Context context, String authtoken, int page, String catid, final ForumCallback forumCallback) {

        if (Common.isNetworkAvailable(context)) {

            try {
                RequestParams params = new RequestParams();
                params.put("request", "getcateboard");
                params.put("page", String.valueOf(page));
                params.put("catid", catid);
                HttpClient.getInstance().post(context, "https://forumhost.example/andapp/forums.php?", params, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        Log.e("Json exception", "" + response);
                    }

                    @Override
                    public void onProgress(long bytesWritten, long totalSize) {
                        super.onProgress(bytesWritten, totalSize);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                        Log.e("Json exception", "" + errorResponse, e);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        // Only a plain-text failure calls stopRefresh; JSON-bodied failures are
                        // logged or passed to the base handler and leave the caller's refresh
                        // state alone.
                        forumCallback.stopRefresh();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable e, JSONArray errorResponse) {
                        super.onFailure(statusCode, headers, e, errorResponse);

                    }

                    // Each element becomes an FBoard read from description, id_board, num_topics,
                    // num_posts and name; a missing key drops that element.
                    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                        ArrayList<FBoard> newsgrpArr = new ArrayList<FBoard>();
                        for (int i = 0; i < response.length(); i++) {

                            try {
                                JSONObject tbObj;
                                tbObj = response.getJSONObject(i);
                                FBoard news = new FBoard();
                                news.bdesc = tbObj.getString("description");
                                news.bid = tbObj.getString("id_board");
                                // getString turns a numeric value into its text, so a count of 12
                                // is stored as "12"; callers must parse it back if they need a
                                // number.
                                news.notopics = tbObj.getString("num_topics");
                                news.noposts = tbObj.getString("num_posts");
                                news.bname = tbObj.getString("name");
                                newsgrpArr.add(news);

                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }
                        }
                        // Receives every board that parsed, in reply order.
                        forumCallback.forumBoards(newsgrpArr);
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            Common.showNETWORDDisabledAlert(context);
            Common.dismissProgressbar();
        }
    }

    /**
     * Loads one page of topics for board boardId with ltype fixed to "all" and passes them to
     * newsCallback.newsArr; offline it shows the alert like getBlogs.
     */
    public void getForumCBTopic(final Context context, String authtoken, int page, String boardId, final NewsCallback newsCallback) {

        if (Common.isNetworkAvailable(context)) {


            try {
                RequestParams params = new RequestParams();
                params.put("request", "getboardtopic");
                params.put("page", String.valueOf(page));
                params.put("boardid", boardId);
                params.put("ltype", "all");
                HttpClient.getInstance().post(context, "https://forumhost.example/andapp/forums.php?", params, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        Log.e("Json exception", "" + response);
                    }

                    @Override
                    public void onProgress(long bytesWritten, long totalSize) {
                        super.onProgress(bytesWritten, totalSize);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                        Log.e("Json exception", "" + errorResponse, e);
                        // Unlike getBlogs, all three failure variants here end in noNewsAv, so the
                        // caller is told on every failure, including a failure with no body, which
                        // the library routes to this object variant.
                        newsCallback.noNewsAv();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        newsCallback.noNewsAv();

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable e, JSONArray errorResponse) {
                        super.onFailure(statusCode, headers, e, errorResponse);
                        newsCallback.noNewsAv();

                    }

                    // Key names differ from getBlogs: stitle, date and topicid here against
                    // subject, added_date and id there, and no null placeholders are inserted.
                    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                        ArrayList<NewsFOrum> newsgrpArr = new ArrayList<NewsFOrum>();
                        for (int i = 0; i < response.length(); i++) {

                            try {
                                JSONObject tbObj;
                                tbObj = response.getJSONObject(i);
                                NewsFOrum news = new NewsFOrum();
                                news.sdecription = tbObj.getString("description");
                                news.stitle = tbObj.getString("stitle");
                                news.sdate = tbObj.getString("date");
                                news.topicid = tbObj.getString("topicid");
                                news.msgId = tbObj.getString("messageid");
                                news.userid = tbObj.getString("messageid");
                                // Same image_urls rule as in getBlogs: read only when present and
                                // non-empty, with each entry cast to String.
                                if (tbObj.has("image_urls") && !tbObj.get("image_urls").toString().isEmpty()) {
                                    JSONArray jsnaryImages = tbObj.getJSONArray("image_urls");
                                    String[] imgurls = new String[jsnaryImages.length()];
                                    for (int j = 0; j < jsnaryImages.length(); j++) {
                                        imgurls[j] = (String) jsnaryImages.get(j);
                                    }
                                    news.imgurls = imgurls;
                                }
                                newsgrpArr.add(news);

                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }
                        }
                        // Delivered once per array reply, even when it is empty.
                        newsCallback.newsArr(newsgrpArr);
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            Common.showNETWORDDisabledAlert(context);
            Common.dismissProgressbar();
        }
    }

    /**
     * Sends every field of user as a form value for the EditProfile action, with the profile image
     * attached as a file when imgPath is not null. There is no offline branch, so with no network
     * the method returns without any alert or callback.
     */
    public void editUserProflie(final Context context, UserObject user, String imgPath) {

        if (Common.isNetworkAvailable(context)) {


            try {
                RequestParams params = new RequestParams();
                params.put("request", "EditProfile");
                params.put("screenname", user.uscreenname);
                params.put("password", user.upass);
                params.put("email", user.uemail);
                params.put("bdate", user.udob);
                params.put("location", user.ulocation);
                params.put("homestid", user.uhomestn);
                params.put("mobileno", user.umobile);
                params.put("lastname", user.ulastname);
                params.put("firstname", user.ufirstname);
                params.put("editid", user.uid);
                params.put("ugender", user.ugender);
                // RequestParams.put with a File throws FileNotFoundException when the path does
                // not exist; that lands in the outer catch, so the profile update is never sent at
                // all.
                if (imgPath != null)
                    params.put("profileimg", new File(imgPath));

                // No callback is passed in, so the only feedback the user gets from this request
                // is the toast on a plain-text reply.
                HttpClient.getInstance().post(context, "https://forumhost.example/andapp/forums.php?", params, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        Log.e("Json exception", "" + response);
                    }

                    @Override
                    public void onProgress(long bytesWritten, long totalSize) {
                        super.onProgress(bytesWritten, totalSize);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                        Log.e("Json exception", "" + errorResponse, e);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        // The server's plain-text reply is shown as a short toast, so its wording
                        // is exactly what the user reads.
                        Toast.makeText(context, responseString, Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable e, JSONArray errorResponse) {
                        super.onFailure(statusCode, headers, e, errorResponse);

                    }

                    // An array reply is parsed into NewsFOrum items from body, subject,
                    // poster_time, ttopid, boardname and topboard, with the same per-element
                    // skipping on missing keys.
                    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                        ArrayList<NewsFOrum> newsgrpArr = new ArrayList<NewsFOrum>();
                        for (int i = 0; i < response.length(); i++) {

                            try {
                                JSONObject tbObj;
                                tbObj = response.getJSONObject(i);
                                NewsFOrum news = new NewsFOrum();
                                news.sdecription = tbObj.getString("body");
                                news.stitle = tbObj.getString("subject");
                                news.sdate = tbObj.getString("poster_time");
                                news.topicid = tbObj.getString("ttopid");
                                news.boardName = tbObj.getString("boardname");
                                news.topboard = tbObj.getString("topboard");
                                if (tbObj.has("image_urls") && !tbObj.get("image_urls").toString().isEmpty()) {
                                    JSONArray jsnaryImages = tbObj.getJSONArray("image_urls");
                                    String[] imgurls = new String[jsnaryImages.length()];
                                    for (int j = 0; j < jsnaryImages.length(); j++) {
                                        imgurls[j] = (String) jsnaryImages.get(j);
                                    }
                                    news.imgurls = imgurls;
                                }
                                newsgrpArr.add(news);

                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts the AddNewTopic action for board boardID with title, description, the prevPnrNo,
     * prevTrianNO, stationFrom and stationTo values, the stored user id and any number of images.
     * Like editUserProflie it has no offline branch and no callback.
     */
    public void addNewTopic(final Context context, String title, String desctiption, String boardID, String prevPnrNo, String prevTrianNO, String stationFrom, String stationTo, ArrayList<String> imgPath) {

        if (Common.isNetworkAvailable(context)) {
            // The poster's id comes from the default shared preferences under loginid; getString
            // falls back to its second argument when that key is absent.
            SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(context);


            try {
                RequestParams params = new RequestParams();
                params.put("request", "AddNewTopic");
                params.put("boardid", boardID);
                params.put("pnrno", prevPnrNo);
                params.put("replytitle", title);
                params.put("txtdata", desctiption);
                params.put("trainid", prevTrianNO);
                params.put("stfromcode", stationFrom);
                params.put("sttocode", stationTo);
                params.put("userid", app_preferences.getString("loginid", ""));
                // Each imgPath entry is a Uri string that Common.getPath turns into a file path,
                // attached as bimg[0], bimg[1] and so on. The catch sits outside the loop, so a
                // missing file stops it there: with three paths and the second missing, only
                // bimg[0] is attached and the topic is still posted.
                if (imgPath != null)
                    try {
                        for (int i = 0; i < imgPath.size(); i++) {
                            params.put("bimg[" + i + "]", new File(Common.getPath(context, Uri.parse(imgPath.get(i)))));
                        }
                    } catch (FileNotFoundException e) {
                    }

                HttpClient.getInstance().post(context, "https://forumhost.example/andapp/forums.php?", params, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        Log.e("Json exception", "" + response);
                    }

                    @Override
                    public void onProgress(long bytesWritten, long totalSize) {
                        super.onProgress(bytesWritten, totalSize);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                        Log.e("Json exception", "" + errorResponse, e);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        // As in editUserProflie, a plain-text reply is shown to the user as a
                        // toast.
                        Toast.makeText(context, responseString, Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable e, JSONArray errorResponse) {
                        super.onFailure(statusCode, headers, e, errorResponse);

                    }

                    // Parses an array reply with the same keys and image rule as editUserProflie.
                    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                        ArrayList<NewsFOrum> newsgrpArr = new ArrayList<NewsFOrum>();
                        for (int i = 0; i < response.length(); i++) {

                            try {
                                JSONObject tbObj;
                                tbObj = response.getJSONObject(i);
                                NewsFOrum news = new NewsFOrum();
                                news.sdecription = tbObj.getString("body");
                                news.stitle = tbObj.getString("subject");
                                news.sdate = tbObj.getString("poster_time");
                                news.topicid = tbObj.getString("ttopid");
                                news.boardName = tbObj.getString("boardname");
                                news.topboard = tbObj.getString("topboard");
                                if (tbObj.has("image_urls") && !tbObj.get("image_urls").toString().isEmpty()) {
                                    JSONArray jsnaryImages = tbObj.getJSONArray("image_urls");
                                    String[] imgurls = new String[jsnaryImages.length()];
                                    for (int j = 0; j < jsnaryImages.length(); j++) {
                                        imgurls[j] = (String) jsnaryImages.get(j);
                                    }
                                    news.imgurls = imgurls;
                                }
                                newsgrpArr.add(news);

                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks the ViewProfile action for userid and, on a JSON object reply, copies its fields into a
     * new UserObject for profileFragment.update. Unlike the list loaders there is no connectivity
     * check, so offline the request just fails through the handler's failure methods.
     */
    public void getProfile(final Context context, final String userid, final ProfileFragment profileFragment) {
        try {
            RequestParams params = new RequestParams();
            params.put("request", "ViewProfile");
            params.put("userid", userid);
            HttpClient.getInstance().post(context, "https://forumhost.example/andapp/forums.php?", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    UserObject user = new UserObject();
                    try {
                        // uid comes from the argument, not the reply. Every getString below throws
                        // on a missing key, so update only runs when all ten keys are present;
                        // otherwise the exception is printed and the fragment keeps what it had.
                        user.uid = userid;
                        user.udob = response.getString("bdate");
                        user.ugender = response.getString("gender");
                        user.uhomestn = response.getString("homestn");
                        user.ulastname = response.getString("lastname");
                        user.ufirstname = response.getString("firstname");
                        user.uscreenname = response.getString("screenname");
                        user.utype = response.getString("type");
                        user.uemail = response.getString("email");
                        user.umobile = response.getString("mobile");
                        // The location field is filled from birth_location, not from a key named
                        // location.
                        user.ulocation = response.getString("birth_location");
                        profileFragment.update(user);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                    // None of the failure paths reach profileFragment, so a failed lookup leaves
                    // the fragment unchanged.
                    Log.e("Json exception", "" + errorResponse, e);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable e, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, e, errorResponse);

                }

            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Loads one page of a user's messages with getUserMessages and passes them to
     * messagesFragment.newsArr; offline it shows the alert and dismisses the progress bar.
     */
    public void getUserMsgs(final Context context, int page, String userid, final MEssagesFragment messagesFragment) {

        if (Common.isNetworkAvailable(context)) {

            try {
                RequestParams params = new RequestParams();
                params.put("request", "getUserMessages");
                params.put("userid", userid);
                params.put("page", String.valueOf(page));
                HttpClient.getInstance().post(context, "https://forumhost.example/andapp/forums.php?", params, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        Log.e("Json exception", "" + response);
                    }

                    @Override
                    public void onProgress(long bytesWritten, long totalSize) {
                        super.onProgress(bytesWritten, totalSize);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                        Log.e("Json exception", "" + errorResponse, e);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable e, JSONArray errorResponse) {
                        super.onFailure(statusCode, headers, e, errorResponse);

                    }

                    // Each element becomes a NewsFOrum from body, subject, poster_time, ttopid,
                    // boardname and topboard; an element missing any of them is dropped.
                    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                        ArrayList<NewsFOrum> newsgrpArr = new ArrayList<NewsFOrum>();
                        for (int i = 0; i < response.length(); i++) {

                            try {
                                JSONObject tbObj;
                                tbObj = response.getJSONObject(i);
                                NewsFOrum news = new NewsFOrum();
                                news.sdecription = tbObj.getString("body");
                                news.stitle = tbObj.getString("subject");
                                news.sdate = tbObj.getString("poster_time");
                                news.topicid = tbObj.getString("ttopid");
                                news.boardName = tbObj.getString("boardname");
                                news.topboard = tbObj.getString("topboard");
                                if (tbObj.has("image_urls") && !tbObj.get("image_urls").toString().isEmpty()) {
                                    JSONArray jsnaryImages = tbObj.getJSONArray("image_urls");
                                    String[] imgurls = new String[jsnaryImages.length()];
                                    for (int j = 0; j < jsnaryImages.length(); j++) {
                                        imgurls[j] = (String) jsnaryImages.get(j);
                                    }
                                    news.imgurls = imgurls;
                                }
                                newsgrpArr.add(news);

                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }
                        }
                        // Delivered even when the array is empty; failures never reach the
                        // fragment.
                        messagesFragment.newsArr(newsgrpArr);
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            Common.showNETWORDDisabledAlert(context);
            Common.dismissProgressbar();
        }
    }

    /**
     * Same flow and parsing as getUserMsgs, with only the action changed to getUserTopics; results
     * go to the same newsArr method, so the fragment cannot tell the two sources apart from the
     * call.
     */
    public void getUserTopics(final Context context, int page, String userid, final MEssagesFragment messagesFragment) {

        if (Common.isNetworkAvailable(context)) {

            try {
                RequestParams params = new RequestParams();
                params.put("request", "getUserTopics");
                params.put("userid", userid);
                params.put("page", String.valueOf(page));
                HttpClient.getInstance().post(context, "https://forumhost.example/andapp/forums.php?", params, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        Log.e("Json exception", "" + response);
                    }

                    @Override
                    public void onProgress(long bytesWritten, long totalSize) {
                        super.onProgress(bytesWritten, totalSize);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                        Log.e("Json exception", "" + errorResponse, e);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable e, JSONArray errorResponse) {
                        super.onFailure(statusCode, headers, e, errorResponse);

                    }

                    // Identical key set to getUserMsgs, so a reply missing boardname or topboard
                    // loses that element here as well.
                    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                        ArrayList<NewsFOrum> newsgrpArr = new ArrayList<NewsFOrum>();
                        for (int i = 0; i < response.length(); i++) {

                            try {
                                JSONObject tbObj;
                                tbObj = response.getJSONObject(i);
                                NewsFOrum news = new NewsFOrum();
                                news.sdecription = tbObj.getString("body");
                                news.stitle = tbObj.getString("subject");
                                news.sdate = tbObj.getString("poster_time");
                                news.topicid = tbObj.getString("ttopid");
                                news.boardName = tbObj.getString("boardname");
                                news.topboard = tbObj.getString("topboard");
                                if (tbObj.has("image_urls") && !tbObj.get("image_urls").toString().isEmpty()) {
                                    JSONArray jsnaryImages = tbObj.getJSONArray("image_urls");
                                    String[] imgurls = new String[jsnaryImages.length()];
                                    for (int j = 0; j < jsnaryImages.length(); j++) {
                                        imgurls[j] = (String) jsnaryImages.get(j);
                                    }
                                    news.imgurls = imgurls;
                                }
                                newsgrpArr.add(news);

                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }
                        }
                        messagesFragment.newsArr(newsgrpArr);
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            Common.showNETWORDDisabledAlert(context);
            Common.dismissProgressbar();
        }
    }

    /**
     * Takes user_id before page, the reverse of getUserMsgs and getUserTopics, so callers must
     * mind the order. Results go to attachmentFragment.attachments, and there is no offline
     * branch.
     */
    public void getUserAttachments(final Context context, String user_id, int page, final AttachmentFragment attachmentFragment) {

        if (Common.isNetworkAvailable(context)) {

            try {
                RequestParams params = new RequestParams();
                params.put("request", "getUserAttachments");
                params.put("userid", user_id);
                params.put("page", String.valueOf(page));
                HttpClient.getInstance().post(context, "https://forumhost.example/andapp/forums.php?", params, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        Log.e("Json exception", "" + response);
                    }

                    @Override
                    public void onProgress(long bytesWritten, long totalSize) {
                        super.onProgress(bytesWritten, totalSize);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                        Log.e("Json exception", "" + errorResponse, e);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable e, JSONArray errorResponse) {
                        super.onFailure(statusCode, headers, e, errorResponse);

                    }

                    // Each element becomes an Attachment from downloads, filename, subject,
                    // poster_time and id_topic, all kept as strings.
                    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                        ArrayList<Attachment> newsgrpArr = new ArrayList<Attachment>();
                        for (int i = 0; i < response.length(); i++) {

                            try {
                                JSONObject tbObj;
                                tbObj = response.getJSONObject(i);
                                Attachment news = new Attachment();
                                news.fdownloads = tbObj.getString("downloads");
                                news.fname = tbObj.getString("filename");
                                news.fsubject = tbObj.getString("subject");
                                news.ftime = tbObj.getString("poster_time");
                                news.ftopic = tbObj.getString("id_topic");
                                // Same image_urls rule as the other loaders, stored in the field
                                // imgUrls rather than imgurls.
                                if (tbObj.has("image_urls") && !tbObj.get("image_urls").toString().isEmpty()) {
                                    JSONArray jsnaryImages = tbObj.getJSONArray("image_urls");
                                    String[] imgurls = new String[jsnaryImages.length()];
                                    for (int j = 0; j < jsnaryImages.length(); j++) {
                                        imgurls[j] = (String) jsnaryImages.get(j);
                                    }
                                    news.imgUrls = imgurls;
                                }
                                newsgrpArr.add(news);

                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }
                        }
                        // Called once per array reply, even when it is empty.
                        attachmentFragment.attachments(newsgrpArr);
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts a text-only AddNewTimeline entry under the stored loginid with the given title.
     * Without an onSuccess override, object and array replies go to the base handler, so only a
     * plain-text reply gives feedback.
     */
    public void addNewTimeline(final Context context, String title, final TimelineCallback callback) {

        if (Common.isNetworkAvailable(context)) {
            SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(context);


            try {
                RequestParams params = new RequestParams();
                params.put("request", "AddNewTimeline");
                params.put("userid", app_preferences.getString("loginid", ""));
                params.put("title", title);
                params.put("txtdata", "");
                HttpClient.getInstance().post(context, "https://forumhost.example/andapp/timelines.php?", params, new JsonHttpResponseHandler() {
                    @Override
                    public void onProgress(long bytesWritten, long totalSize) {
                        super.onProgress(bytesWritten, totalSize);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        // A plain-text reply shows a toast with the server text appended and then
                        // asks the caller to refresh its timeline.
                        Toast.makeText(context, "Media files will be uploaded shortly. " + responseString, Toast.LENGTH_SHORT).show();
                        callback.refresh();


                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable e, JSONArray errorResponse) {
                        super.onFailure(statusCode, headers, e, errorResponse);

                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Posts an AddNewTimeline entry with files: the files go under attchimage[] and a JSON object
     * attachfiles describes them in three parallel arrays, one slot per file in list order.
     */
    public void addNewTimelineFIles(final Context context, String title, ArrayList<File> files, final UploadToServerCallback callback) {

        if (Common.isNetworkAvailable(context)) {
            SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(context);


            try {
                RequestParams params = new RequestParams();
                params.put("request", "AddNewTimeline");
                params.put("userid", app_preferences.getString("loginid", ""));
                params.put("title", title);
                JSONObject obj = null;
                JSONArray array = new JSONArray();
                JSONArray array1 = new JSONArray();
                JSONArray array2 = new JSONArray();
                // For each file, slot i holds its full name, its extension and the extension in
                // upper case.
                for (int i = 0; i < files.size(); i++) {
                    array.put(i, files.get(i).getName());
                    // The greedy regex keeps only the text after the last dot: "clip.final.mp4"
                    // gives "mp4" and "MP4". A name without a dot does not match, so replaceAll
                    // returns it unchanged and "README" fills both extension slots.
                    array1.put(i, files.get(i).getName().replaceAll("^.*\\.(.*)$", "$1"));
                    array2.put(i, files.get(i).getName().replaceAll("^.*\\.(.*)$", "$1").toUpperCase());
                }
                params.put("attchimage[]", files);
                obj = new JSONObject();
                obj.put("filename", array);
                obj.put("extn", array1);
                obj.put("filetype", array2);
                // attachfiles goes out next to the files, so the server receives the names and
                // extensions as one JSON value.
                params.put("attachfiles", obj);


                HttpClient.getInstance().post(context, "https://forumhost.example/andapp/timelines.php?", params, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        Log.e("Json exception", "" + response);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                        // An array reply calls uploadIMgs and shows a toast.
                        callback.uploadIMgs();
                        Toast.makeText(context, "images will get uploaded shortly", Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                        Log.e("Json exception", "" + errorResponse, e);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        // A plain-text reply takes the same path as an array reply, so uploadIMgs
                        // runs after either; object replies and JSON-bodied failures are only
                        // logged and do not call it.
                        callback.uploadIMgs();
                        Toast.makeText(context, "Media files will be uploaded shortly. " + responseString, Toast.LENGTH_SHORT).show();


                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable e, JSONArray errorResponse) {
                        super.onFailure(statusCode, headers, e, errorResponse);

                    }
                }, false);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads one page of GetTimelines entries and passes them to callback.userTiml as a list of
     * Object holding NewsFOrum items. There is no offline branch, and no failure path reaches
     * callback.
     */
    public void getTimeline(final Context context, int page, final TimelineCallback callback) {

        if (Common.isNetworkAvailable(context)) {
            SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(context);


            try {
                RequestParams params = new RequestParams();
                params.put("request", "GetTimelines");
                // Concatenating with an empty string gives the same text as String.valueOf
                // elsewhere, so page 3 is sent as "3".
                params.put("page", "" + page);
                HttpClient.getInstance().post(context, "https://forumhost.example/andapp/timelines.php?", params, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        Log.e("Json exception", "" + response);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);

                    }

                    // Keys differ from the forum loaders: replaytitle, posttime, topicid, postname
                    // and userid fill the title, date, topic id, user name and user id.
                    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                        ArrayList<Object> newsgrpArr = new ArrayList<Object>();
                        for (int i = 0; i < response.length(); i++) {

                            try {
                                JSONObject tbObj;
                                tbObj = response.getJSONObject(i);
                                NewsFOrum news = new NewsFOrum();
                                news.stitle = tbObj.getString("replaytitle");
                                news.sdate = tbObj.getString("posttime");
                                news.topicid = tbObj.getString("topicid");
                                news.userName = tbObj.getString("postname");
                                news.userid = tbObj.getString("userid");
                                if (tbObj.has("image_urls") && !tbObj.get("image_urls").toString().isEmpty()) {
                                    JSONArray jsnaryImages = tbObj.getJSONArray("image_urls");
                                    String[] imgurls = new String[jsnaryImages.length()];
                                    for (int j = 0; j < jsnaryImages.length(); j++) {
                                        // Unlike the other loaders, each image entry is a file
                                        // name that gets the attachment base path prepended and
                                        // then passes through HttpClient.toServer. String
                                        // concatenation accepts any value, so non-string entries
                                        // do not throw here.
                                        imgurls[j] = HttpClient.toServer(context, "http://forumhost.example/fr/attachment/" + jsnaryImages.get(j));
                                    }
                                    news.imgurls = imgurls;
                                }
                                newsgrpArr.add(news);

                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }
                        }
                        // Receives every entry that parsed, in reply order, even when none did.
                        callback.userTiml(newsgrpArr);
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uploads one file with the UploadImage action; once the server answers with JSON of either
     * shape it deletes the local file and calls callback.complete.
     */
    public void uploadTimelineMedia(final Context context, File files, final UploadCallback callback) {

        if (Common.isNetworkAvailable(context)) {
            final RequestParams params = new RequestParams();

            // If putting the file throws, for example FileNotFoundException for a missing path,
            // the empty catch drops it and the request is still posted without fileupload.
            try {
                params.put("request", "UploadImage");
                params.put("fileupload", files);
            } catch (Exception e) {
            }
            HttpClient.getInstance().post(context, "https://forumhost.example/andapp/timelines.php?", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    Log.e("Json exception", "" + response);
                    // Deleting only in the success handlers means that after any failure the file
                    // stays on disk and complete is not called.
                    files.delete();
                    callback.complete();
                }

                @Override
                public void onProgress(long bytesWritten, long totalSize) {
                    super.onProgress(bytesWritten, totalSize);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                    Log.e("Json exception", "" + errorResponse, e);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable e, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, e, errorResponse);

                }

                // An array reply counts as success too: it deletes the file and completes just
                // like an object reply.
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    files.delete();
                    callback.complete();
                }
            }, false);
        }

    }
}
