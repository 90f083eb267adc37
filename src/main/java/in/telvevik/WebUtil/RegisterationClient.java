/*
 * Sends login and registration requests and reports the outcome through callbacks. Each method
 * wraps the form fields as {"data": {...}}, encrypts them with MCrypt and posts them as the data1
 * parameter through HttpClient's cookie-keeping post. The handler then decrypts the data field of
 * a JSON reply to choose a callback. Login stores the returned logid under the loginid preference,
 * which HttpClient.setHeaders sends as the userid header on later requests. The single mcrypt
 * field is replaced on each call and read when a reply arrives, so overlapping calls all decrypt
 * with the MCrypt created last.
 */
package in.telvevik.WebUtil;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import in.telvevik.Utils.MCrypt;

import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;
import unnamed.LoginCallback;
import unnamed.RegistrationCallback;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.JsonHttpResponseHandler;

public class RegisterationClient {

    private static RegisterationClient uniqInstance;
    /**
     * Set per request and read again by that request's response handler to decrypt the reply.
     */
    private MCrypt mcrypt;
    private RegisterationClient() {

    }

    /**
     * Lazily creates the single instance; synchronized so concurrent first calls still get one
     * object.
     */
    public static synchronized RegisterationClient getInstance() {
        if (uniqInstance == null) {
            uniqInstance = new RegisterationClient();
        }
        return uniqInstance;
    }

    public void login(final Context c , String email , String pass , final LoginCallback callback){
        JSONObject data = new JSONObject();
        try {
            // The request field selects the server action; the same endpoint serves login and
            // registration.
            data.put("request" , "loginajax");
            data.put("rem", "true");
            data.put("email", email);
            data.put("pass", pass);
            // A new MCrypt per call supplies the iv that is sent next to the ciphertext.
            mcrypt = new MCrypt();
            RequestParams params = new RequestParams();
            JSONObject data2 = new JSONObject();
            data2.put("data" , data);
            String encryptedHex = MCrypt.bytesToHex (mcrypt.encrypt(data2.toString()));
            // Sent as hex ciphertext, a colon, then the iv; replies use the same cipher:iv layout,
            // split below.
            params.put("data1", encryptedHex + ":" + mcrypt.iv);
            // The endpoint URL is obtained at run time by decrypting a constant with MCrypt and
            // trimming it, then HttpClient.post passes it through toServer.
            HttpClient.getInstance().post(c,
                    new String(mcrypt.decrypt("b9784e3917f81316de2086adcd3279df433b51678d02b5e05f80d3f76795833680a3512240e513cd4ebe2185c41b984b", "DXEh2IPufRsoCrPC")).trim(),
                    params, new JsonHttpResponseHandler() {

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              Throwable throwable, org.json.JSONArray errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            // String concatenation turns a null array into the text "null".
                            callback.LoginFailed(errorResponse + "");
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              Throwable throwable, org.json.JSONObject errorResponse) {
                            Log.e("Json exception" , errorResponse + "",throwable);
                            // A null error body falls back to the generic retry message.
                            callback.LoginFailed(errorResponse != null ? errorResponse.toString() : "Please try again!");
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              JSONObject response) {
                            try {
                                // The reply must be an object with a data field; without a colon,
                                // encData[1] throws and the catch below reports the generic
                                // message.
                                String enc = response.getString("data");
                                String encData[] = enc.split(":");
                                String data = new String(mcrypt.decrypt(encData[0], encData[1])).trim();
                                // Plain substring checks: text holding SUCCESS is parsed as JSON
                                // and must contain logid, else the catch reports failure before
                                // LoginSuccess runs; text holding both words calls both callbacks,
                                // and text holding neither calls none.
                                if (data.contains("SUCCESS")) {

                                    JSONObject jObject = new JSONObject(data);

                                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(c);
                                    SharedPreferences.Editor editConfig = preferences.edit();
                                    // apply writes to disk in the background, but the new value is
                                    // readable from preferences at once, so the next request's
                                    // setHeaders already sends it.
                                    editConfig.putString("loginid", jObject.getString("logid")).apply();

                                    callback.LoginSuccess();
                                }
                                if (data.contains("ERROR")){
                                    callback.LoginFailed(data);
                                }
                            } catch (Exception ex) {
                                callback.LoginFailed("Please try again!");
                            }

                        }


                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              String responseString, Throwable throwable) {
                            super.onFailure(statusCode, headers, responseString,
                                    throwable);
                            // The raw response string is passed on and may be null.
                            callback.LoginFailed(responseString);

                        }

                    });



        }
        catch (Exception ex){
            // Errors while building or encrypting the request are only printed; the callback is
            // never called in that case.
            ex.printStackTrace();
        }

    }

    /**
     * Follows the same encrypt, post and decrypt steps as login, with the registration fields and
     * the regajax request.
     */
    public void registeration(Context c , String fn ,String ln , String email , String pass
                , String homestn , String mob , final RegistrationCallback callback){
        JSONObject data = new JSONObject();
        try {
            data.put("request", "regajax");
            data.put("fn", fn);
            data.put("ln", ln);
            data.put("email", email);
            data.put("pass", pass);
            data.put("homestn", homestn);
            data.put("mobile", mob);
            mcrypt = new MCrypt();
            RequestParams params = new RequestParams();
            JSONObject data2 = new JSONObject();
            data2.put("data" , data);
            String encryptedHex = MCrypt.bytesToHex (mcrypt.encrypt(data2.toString()));
            params.put("data1", encryptedHex + ":" + mcrypt.iv);

            HttpClient.getInstance().post(c,
                    new String(mcrypt.decrypt("b9784e3917f81316de2086adcd3279df433b51678d02b5e05f80d3f76795833680a3512240e513cd4ebe2185c41b984b", "DXEh2IPufRsoCrPC")).trim(),
                    params, new JsonHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              JSONObject response) {
                            try {
                                String enc = response.getString("data");
                                String encData[] = enc.split(":");
                                String data = new String(mcrypt.decrypt(encData[0], encData[1])).trim();
                                // Unlike login, any decrypted text without SUCCESS counts as
                                // failure, and on success the whole decrypted text is passed on.
                                if (data.contains("SUCCESS")) {

                                    callback.RegisterSuccess(data);
                                }
                                else{
                                    callback.RegisterFaailed(data);
                                }
                            } catch (Exception ex) {
                                callback.RegisterFaailed("Please try again!");
                            }

                        }
                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              String responseString, Throwable throwable) {
                            super.onFailure(statusCode, headers, responseString,
                                    throwable);
                            // Passes the raw response string, which may be null.
                            callback.RegisterFaailed(responseString);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              Throwable throwable, org.json.JSONArray errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            // A null array is reported as the text "null".
                            callback.RegisterFaailed(errorResponse + "");
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              Throwable throwable, org.json.JSONObject errorResponse) {
                            Log.e("Json exception" , errorResponse + "",throwable);
                            // Falls back to the generic retry message when the error body is null.
                            callback.RegisterFaailed(errorResponse != null ? errorResponse.toString() : "Please try again!");
                        }

                    });


        }
        catch (Exception ex){
            // As in login, a failure before posting reaches no callback.
            ex.printStackTrace();
        }
    }







}
