/*
 * Holds one friend's rds id, name and square picture, and converts it to and from JSON under the
 * keys rds_id, name and pic_square. Fields start empty and parseJsonString overwrites only those
 * whose keys are present, so a partial object leaves the rest empty.
 */
package com.zalveren.tambola.android.user;

import com.zalveren.tambola.utils.ErrorHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class TambolaFriends {
    public static final String RDS_ID = "rds_id";
    public static final String NAME = "name";
    /**
     * The picture key is pic_square, not picture, so this JSON does not share FacebookUser's
     * picture key.
     */
    public static final String PICTURE = "pic_square";

    private String rdsId = "";
    private String name = "";
    private String picture = "";

    public TambolaFriends() {
    }

    public String getRdsId() {
        return rdsId;
    }

    public void setRdsId(String rdsId) {
        this.rdsId = rdsId;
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

    /**
     * Any parse error is sent to ErrorHandler and a friend is still returned with whatever fields
     * were read; malformed JSON gives all-empty fields.
     */
    public static TambolaFriends parseJsonString(String jsonString) {
        TambolaFriends friend = new TambolaFriends();
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject.has(TambolaFriends.RDS_ID)) {
                friend.rdsId = jsonObject.getString(TambolaFriends.RDS_ID);
            }
            if (jsonObject.has(TambolaFriends.NAME)) {
                friend.name = jsonObject.getString(TambolaFriends.NAME);
            }
            if (jsonObject.has(TambolaFriends.PICTURE)) {
                friend.picture = jsonObject.getString(TambolaFriends.PICTURE);
            }
        } catch (JSONException e) {
            ErrorHandler.handleException(e);
        } catch (Exception e) {
            ErrorHandler.handleException(e);
        }
        return friend;
    }

    /**
     * Output uses four-space indentation; if building fails, the empty object {} is returned
     * instead.
     */
    public String toJsonString() {
        String pname = name;
        String jsonString = "{}";

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(TambolaFriends.RDS_ID, getRdsId());
            jsonObject.put(TambolaFriends.NAME, pname);
            jsonObject.put(TambolaFriends.PICTURE, getPicture());
            jsonString = jsonObject.toString(4);
        } catch (JSONException e) {
            ErrorHandler.handleException(e);
        } catch (Exception e) {
            ErrorHandler.handleException(e);
        }

        return jsonString;
    }

    @Override
    public String toString() {
        // Because name starts empty, a friend with no name set prints an empty string.
        return this.name.toLowerCase();
    }
}
