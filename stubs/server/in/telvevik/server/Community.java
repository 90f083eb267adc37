/*
 * Part of the replacement server (stubs/server), a stand-in for the app's web services: it is not
 * the real service, only what the app's own calls need.
 */
package in.telvevik.server;

import org.json.JSONException;
import org.json.JSONObject;

/** Accounts, news, forum, blog and timeline calls (issue 8). */
final class Community {

    Community(RailData data, RailServer.Clock clock) {
    }

    JSONObject answerA(JSONObject d) throws JSONException {
        return null;
    }

    Object answer(String segment, Form form) throws JSONException {
        return null;
    }

    byte[] attachment(String name) {
        return null;
    }
}
