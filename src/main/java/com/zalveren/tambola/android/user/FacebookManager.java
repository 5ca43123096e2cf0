/*
 * Keeps one process-wide holder for the Facebook login callback, the current activity and the
 * signed-in Facebook user. setContext must be given an activity before any result can reach the
 * UI, because the cancel and error toast and the GET_USER message are both dropped while act is
 * null. queryFacebookUser signals GET_USER at once when a user with a non-empty id is already
 * held. Otherwise it sends an asynchronous Graph "me" request, and the reply is turned by
 * parseResponse into facebookUser before GET_USER is sent to the activity's UI handler.
 */
package com.zalveren.tambola.android.user;

import android.os.Bundle;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.mw.commonutils.MWDeviceGlobals;
import com.zalveren.tambola.android.AbstractMasterActivity;
import com.zalveren.tambola.utils.ErrorHandler;

import org.json.JSONObject;

public class FacebookManager {
    /**
     * Created on the first getInstance call and kept for the life of the process, so every caller
     * shares the same user and activity.
     */
    private static FacebookManager selfInstance = null;

    /**
     * Callback to register with the login flow; success does nothing here, while cancel and error
     * both show the failure toast.
     */
    public FacebookCallback<LoginResult> loginResult = null;
    public AbstractMasterActivity act = null;
    public FacebookUser facebookUser = null;

    /**
     * What code the activity's UI handler receives once facebookUser is ready to read, whether it
     * came from the cache or from a fresh request.
     */
    public static final int GET_USER = 128;

    public static FacebookManager getInstance() {
        if (selfInstance == null) {
            selfInstance = new FacebookManager();
        }
        return selfInstance;
    }

    private FacebookManager() {
        loginResult = new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
            }

            @Override
            public void onCancel() {
                showFailedToast();

            }

            @Override
            public void onError(FacebookException exception) {
                showFailedToast();
            }
        };
    }

    public void setContext(AbstractMasterActivity act) {
        this.act = act;
    }

    public void showFailedToast() {
        if (act != null) {
            Toast.makeText(act, "Logging into Facebook failed", Toast.LENGTH_SHORT).show();
        }
    }

    public void queryFacebookUser() {
        // A cached user skips the network, but the same message is still sent so callers get one
        // completion signal either way.
        if (hasFacebookUser() && act != null) {
            act.getUIHandler().sendEmptyMessage(GET_USER);
        } else {
            GraphRequest request = GraphRequest.newMeRequest(
                    AccessToken.getCurrentAccessToken(),
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(
                                JSONObject object,
                                GraphResponse response) {
                            // A null object means the request returned no user; then nothing is
                            // parsed, facebookUser keeps its old value and no GET_USER is sent.
                            if (object != null) {
                                try {
                                    facebookUser = parseResponse(response.getJSONObject());
                                } catch (Exception e) {
                                }
                                if (act != null) {
                                    act.getUIHandler().sendEmptyMessage(GET_USER);
                                }
                            }
                        }
                    });
            Bundle parameters = new Bundle();
            // Fields asked of the Graph request; picture comes back as a nested object, which
            // parseResponse unwraps.
            parameters.putString("fields", "id,name,email,picture");
            request.setParameters(parameters);
            request.executeAsync();
        }
    }

    /**
     * Always builds a new user; if a key is missing the error goes to ErrorHandler and fields read
     * before it are kept, e.g. a reply without picture yields a user with id and name only.
     */
    public FacebookUser parseResponse(JSONObject object) {
        FacebookUser facebookUser = new FacebookUser();
        try {
            facebookUser.setId(object.getString("id"));
            facebookUser.setName(object.getString("name"));
            // picture is an object whose data.url member holds the image address.
            facebookUser.setPicture(object.getJSONObject("picture").getJSONObject("data").getString("url"));
            try {
                // Also copies the name into the shared MWDeviceGlobals config; a failure here is
                // ignored so it cannot drop the fields already parsed.
                MWDeviceGlobals.config.put("##usnm##", object.getString("name"));
            } catch (Exception e1) {
            }
        } catch (Throwable e) {
            ErrorHandler.handleException(e);
        }
        return facebookUser;
    }

    /**
     * True only when a user is held whose id is non-null and non-empty; queryFacebookUser uses
     * this to decide whether to query again.
     */
    public boolean hasFacebookUser() {
        try {
            return (facebookUser != null && facebookUser.getId() != null && facebookUser.getId().length() > 0);
        } catch (Exception e) {
            return false;
        }
    }
}
