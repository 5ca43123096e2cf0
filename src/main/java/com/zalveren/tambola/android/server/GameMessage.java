/*
 * Holds one game message (title, image URL, text and a millisecond timestamp) and converts it to
 * and from a JSON object string. The JSON keys match the field names, so parseJsonString can read
 * back what toJsonString writes. Both conversions pass any failure to ErrorHandler instead of
 * throwing.
 */
package com.zalveren.tambola.android.server;

import com.zalveren.tambola.utils.ErrorHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class GameMessage {
    /**
     * Strings default to empty and timestamp to 0; a parsed message keeps these defaults for any
     * key missing from the JSON.
     */
    private String title = "", imageUrl = "", message = "";
    private long timestamp;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String toJsonString()
    {
        // Returned unchanged if building or printing the object fails, so callers get the empty
        // object "{}" rather than an exception.
        String jsonString = "{}";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("timestamp", timestamp);
            jsonObject.put("title", title);
            jsonObject.put("imageUrl", imageUrl);
            jsonObject.put("message", message);
            // The argument 4 makes each key start on its own line, indented by four spaces.
            jsonString = jsonObject.toString(4);
        } catch (JSONException e) {
            ErrorHandler.handleException(e);
        } catch (Exception e) {
            ErrorHandler.handleException(e);
        }
        return jsonString;
    }

    public static GameMessage parseJsonString(String jsonString)
    {
        GameMessage message = new GameMessage();
        // If parsing throws, the partly filled message is still returned; input that is not valid
        // JSON yields a message with every field at its default.
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject.has("timestamp")) message.timestamp = jsonObject.getLong("timestamp");
            if (jsonObject.has("title")) message.title = jsonObject.getString("title");
            if (jsonObject.has("imageUrl")) message.imageUrl = jsonObject.getString("imageUrl");
            if (jsonObject.has("message")) message.message = jsonObject.getString("message");
        } catch (JSONException e) {
            ErrorHandler.handleException(e);
        } catch (Exception e) {
            ErrorHandler.handleException(e);
        }
        return message;
    }

    public static GameMessage parseCloudMessage(String title, String msg)
    {
        GameMessage gameMessage = new GameMessage();
        gameMessage.setTitle(title);
        gameMessage.setMessage(msg);
        // Stamped with the local receive time in epoch milliseconds; imageUrl is not set and stays
        // empty.
        gameMessage.setTimestamp(System.currentTimeMillis());

        return gameMessage;
    }
}
