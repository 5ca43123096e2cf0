// Stand-in for the Facebook SDK's GraphRequest: "me" and "me/friends" answered, without network, from
// the user the token was made for, with only the fields that the "fields" parameter asks for.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback meCallback;
    private final GraphJSONArrayCallback friendsCallback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback meCallback,
                         GraphJSONArrayCallback friendsCallback) {
        this.accessToken = accessToken;
        this.meCallback = meCallback;
        this.friendsCallback = friendsCallback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback, null);
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, null, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * The answer is built now and handed to the callback on the main looper. Without a token the
     * callback gets null data and a response whose JSON is null, as for a failed request.
     */
    public void executeAsync() {
        List<String> fields = new ArrayList<String>();
        String asked = parameters.getString("fields");
        // A field written with modifiers, such as picture.type(large), is kept whole, so user()
        // matches nothing for it, where the Graph API would apply the modifier.
        for (String field : (asked != null ? asked : "id,name").split(",")) {
            fields.add(field.trim());
        }
        JSONObject me = null;
        JSONArray friends = null;
        JSONObject answer = null;
        try {
            if (accessToken != null && meCallback != null) {
                me = user(accessToken.userId, accessToken.name, accessToken.email, accessToken.pictureUrl, fields);
                answer = me;
            } else if (accessToken != null) {
                friends = new JSONArray();
                for (String friend : accessToken.friends) {
                    int colon = friend.indexOf(':');
                    friends.put(colon < 0 ? user(friend, null, null, null, fields)
                            : user(friend.substring(0, colon), friend.substring(colon + 1), null, null, fields));
                }
                answer = new JSONObject().put("data", friends);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        final JSONObject meAnswer = me;
        final JSONArray friendsAnswer = friends;
        final GraphResponse response = new GraphResponse(answer);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (meCallback != null) {
                    meCallback.onCompleted(meAnswer, response);
                } else {
                    friendsCallback.onCompleted(friendsAnswer, response);
                }
            }
        });
    }

    /**
     * Fields without a value are left out.
     */
    private static JSONObject user(String id, String name, String email, String pictureUrl,
                                   List<String> fields) throws JSONException {
        JSONObject user = new JSONObject();
        // Graph API answers carry id even when it is not asked for; here id appears only when it
        // is listed.
        if (fields.contains("id")) {
            user.put("id", id);
        }
        if (fields.contains("name")) {
            user.put("name", name);
        }
        // Email is given whenever it is asked for, whatever the token's permissions; the Graph API
        // gives it only with the email permission.
        if (fields.contains("email")) {
            user.put("email", email);
        }
        if (fields.contains("picture") && pictureUrl != null) {
            user.put("picture", new JSONObject().put("data", new JSONObject().put("url", pictureUrl)));
        }
        return user;
    }
}
