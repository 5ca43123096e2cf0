/*
 * A chat or game message with a timestamp, title, image URL, text, msgId, rdsId, sender name and
 * an optional ServerMessage, with conversion to and from JSON. toJsonString writes every field
 * under fixed keys. parseJsonString reads back whichever of those keys are present and keeps the
 * field defaults for the rest. parseCloudMessage builds a message from just a title and text.
 */
package com.zalveren.tambola.utils;

import com.zalveren.tambola.server.ServerMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class GameMessage {

    private long timestamp;

    private String title = "";

    private String imageUrl = "";

    private String message = "";
    
    private String msgId = "";
    
    private String rdsId = "";
    
    /**
     * Default sender name, kept when a parsed message has no "name" key.
     */
    private String name = "Your Friend";
    
    public ServerMessage serverMsg = null;

    public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getRdsId() {
		return rdsId;
	}

	public void setRdsId(String rdsId) {
		this.rdsId = rdsId;
	}

	public GameMessage() {
		
	}

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(final String imageUrl) {
        this.imageUrl = imageUrl;
    }

    

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMessage() {
        return message;
    }

    public void setMessage(final String message) {
        this.message = message;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(final long timestamp) {
        this.timestamp = timestamp;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(final String title) {
        this.title = title;
    }
    
    
    /**
     * Returns "{}" if building the JSON fails. Otherwise it returns the object printed with
     * 4-space indentation.
     */
    public String toJsonString() {
        String jsonString = "{}";
        try {
            final JSONObject jsonObject = new JSONObject();
                jsonObject.put("timestamp", timestamp);
                jsonObject.put("title", title);
                jsonObject.put("imageUrl", imageUrl);
                jsonObject.put("message", message);
                jsonObject.put("msgId", msgId);
                jsonObject.put("rdsId", rdsId);
                jsonObject.put("name", name);
                // The server message is stored as its own JSON string rather than as a nested
                // object. That is why parseJsonString reads "servermsg" with getString and parses
                // it again.
                if(serverMsg != null){
                    jsonObject.put("servermsg",serverMsg.toJsonString());
                }
            jsonString = jsonObject.toString(4);
        } catch (final JSONException e) {
            ErrorHandler.handleException(e);
        } catch (final Exception e) {
            ErrorHandler.handleException(e);
        }
        return jsonString;
    }

    /**
     * Never returns null. Fields read before a failure stay set, and the rest keep their defaults.
     * For example, {"title":"Hi"} gives title "Hi", name "Your Friend", empty strings elsewhere
     * and timestamp 0.
     */
    public static GameMessage parseJsonString(final String jsonString) {
    	GameMessage message = new GameMessage();
        try {
            final JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject.has("timestamp")) {
            	message.timestamp = jsonObject.getLong("timestamp");
            }
            if (jsonObject.has("title")) {
            	message.title = jsonObject.getString("title");
            }
            if (jsonObject.has("imageUrl")) {
            	message.imageUrl = jsonObject.getString("imageUrl");
            }
            if (jsonObject.has("name")) {
            	message.name = jsonObject.getString("name");
            }
            if (jsonObject.has("rdsId")){
                message.rdsId = jsonObject.getString("rdsId");
            }
            if (jsonObject.has("msgId")){
                message.msgId = jsonObject.getString("msgId");
            }
            if (jsonObject.has("message")){
                message.message = jsonObject.getString("message");
            }
            if (jsonObject.has("servermsg")){
                message.serverMsg = ServerMessage.parseJsonString(jsonObject.getString("servermsg"));
            }
        } catch (final JSONException e) {
            ErrorHandler.handleException(e);
        } catch (final Exception e) {
            ErrorHandler.handleException(e);
        }
        return message;
    }
    
    /**
     * The timestamp is this device's clock at the moment of the call, not a time sent with the
     * message. The image URL, ids and name keep their defaults.
     */
    public static GameMessage parseCloudMessage(final String title,final String msg){
    	final GameMessage gameMessage = new GameMessage();
      try{
      gameMessage.setTitle(title);
     gameMessage.setMessage(msg);
      gameMessage.setTimestamp(System.currentTimeMillis());
    }
    catch (Throwable e) {
    }    
    	return gameMessage;
    }
}
