/*
 * Holds one Facebook user's id, name, picture, app-user flag and last-played time, and converts it
 * to and from a JSON string keyed by the public constants. parseJsonString and toJsonString use
 * the same keys, so a string written by toJsonString reads back into the same field values.
 * buildGraphApiQuery gives the field list for a Graph request for such a user.
 */
package com.zalveren.tambola.android.user;

import android.os.Bundle;

import com.zalveren.tambola.utils.ErrorHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookUser {
    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String PICTURE = "picture";
    public static final String IS_APP_USER = "is_app_user";
    public static final String LAST_PLAYED_TIMESTAMP = "lastPlayedTimeStamp";

    private String id;
    private String name;
    private String picture;
    /**
     * Defaults to true, so parsed JSON that lacks is_app_user counts as an app user.
     */
    private boolean isAppUser = true;
    /**
     * Starts empty rather than null so toJsonString still writes the key when no time was ever
     * set.
     */
    private String lastPlayedTimeStamp = "";

    public FacebookUser() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public boolean getIsAppUser() {
        return isAppUser;
    }

    public void setIsAppUser(boolean isAppUser) {
        this.isAppUser = isAppUser;
    }

    public String getLastPlayedTimeStamp() {
        return this.lastPlayedTimeStamp;
    }

    public void setLastPlayedTimeStamp(String lastPlayedTimeStamp) {
        this.lastPlayedTimeStamp = lastPlayedTimeStamp;
    }

    /**
     * Optional keys are read only when present, but lastPlayedTimeStamp is read unconditionally
     * and last. A string without that key is reported to ErrorHandler yet still returns a user
     * with the other fields filled. Malformed JSON returns a user holding only defaults.
     */
    public static FacebookUser parseJsonString(String jsonString) {
        FacebookUser facebookUser = new FacebookUser();
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject.has(FacebookUser.ID)) {
                facebookUser.id = jsonObject.getString(FacebookUser.ID);
            }
            if (jsonObject.has(FacebookUser.NAME)) {
                facebookUser.name = jsonObject.getString(FacebookUser.NAME);
            }
            if (jsonObject.has(FacebookUser.PICTURE)) {
                facebookUser.picture = jsonObject.getString(FacebookUser.PICTURE);
            }
            if (jsonObject.has(FacebookUser.IS_APP_USER)) {
                facebookUser.isAppUser = jsonObject.getBoolean(FacebookUser.IS_APP_USER);
            }
            facebookUser.lastPlayedTimeStamp = jsonObject.getString(FacebookUser.LAST_PLAYED_TIMESTAMP);
        } catch (JSONException e) {
            ErrorHandler.handleException(e);
        } catch (Exception e) {
            ErrorHandler.handleException(e);
        }
        return facebookUser;
    }

    /**
     * Writes all five fields with four-space indentation, and returns the empty object {} if
     * building fails. A null id, name or picture is left out, since JSONObject.put with a null
     * value removes the key.
     */
    public String toJsonString() {
        String jsonString = "{}";

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(FacebookUser.ID, getId());
            jsonObject.put(FacebookUser.NAME, getName());
            jsonObject.put(FacebookUser.PICTURE, getPicture());
            jsonObject.put(FacebookUser.IS_APP_USER, getIsAppUser());
            jsonObject.put(FacebookUser.LAST_PLAYED_TIMESTAMP, getLastPlayedTimeStamp());
            jsonString = jsonObject.toString(4);
        } catch (JSONException e) {
            ErrorHandler.handleException(e);
        } catch (Exception e) {
            ErrorHandler.handleException(e);
        }

        return jsonString;
    }

    public static Bundle buildGraphApiQuery() {
        Bundle params = new Bundle();
        // Asks for id, name and picture only, while the request in FacebookManager also lists
        // email.
        params.putString("fields", "id, name, picture");
        return params;
    }

    @Override
    public String toString() {
        // Prints the name in lower case, e.g. "Player One" becomes "player one".
        return this.name.toLowerCase();
    }
}
