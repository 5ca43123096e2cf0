/*
 * Keeps two players' chat messages in separate lists, plus a flag and a start index set by
 * callers. parseSession builds a session from a JSON object whose "chat" member may hold "p1msgs"
 * and "p2msgs" arrays, each entry carrying a "tse" timestamp and a "msg" text. The setters copy
 * into lists the session owns, while the getters hand out those same lists, so changes made
 * through a getter change the session.
 */
package com.zalveren.tambola.server;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatSession {
	private boolean allMessages;
	private int beginMessageIndex;
	
	private ArrayList<ChatMessage> messagesOfPlayerA;
	private ArrayList<ChatMessage> messagesOfPlayerB;
	
	public ChatSession(){
		messagesOfPlayerA = new ArrayList<ChatMessage>();
		messagesOfPlayerB = new ArrayList<ChatMessage>();
	}
	/**
	 * Returns 0 when allMessages is true and 1 otherwise.
	 */
	public int getAllMessagesCode(){
		return allMessages?0:1;
	}
	public boolean isHasAllMessages() {
		return allMessages;
	}
	public void setAllMessages(boolean allMessages) {
		this.allMessages = allMessages;
	}
	public int getBeginMessageIndex() {
		return beginMessageIndex;
	}
	public void setBeginMessageIndex(int beginMessageIndex) {
		this.beginMessageIndex = beginMessageIndex;
	}
	
	public ArrayList<ChatMessage> getMessagesOfPlayerA() {
		return messagesOfPlayerA;
	}
	/**
	 * Clears the owned list before copying, so a null argument leaves the list empty rather than
	 * unchanged.
	 */
	public void setMessagesOfPlayerA(ArrayList<ChatMessage> messagesOfPlayerA) {
		this.messagesOfPlayerA.clear();
		if(messagesOfPlayerA!=null)
			this.messagesOfPlayerA.addAll(messagesOfPlayerA);
	}
	public ArrayList<ChatMessage> getMessagesOfPlayerB() {
		return messagesOfPlayerB;
	}
	public void setMessagesOfPlayerB(ArrayList<ChatMessage> messagesOfPlayerB) {
		this.messagesOfPlayerB.clear();
		if(messagesOfPlayerB!=null)
			this.messagesOfPlayerB.addAll(messagesOfPlayerB);
	}
	/**
	 * Throws JSONException if "chat" is missing or an entry lacks "tse" or "msg"; a missing array
	 * is skipped and leaves that list empty. A false alternateSidesFlag makes playerLeft true.
	 */
	public static ChatSession parseSession(JSONObject sessionJSON, boolean alternateSidesFlag) throws JSONException{
		ChatSession retval = new ChatSession();
		JSONObject chatJSON = sessionJSON.getJSONObject("chat");
		boolean playerLeft;
		if(alternateSidesFlag)
			playerLeft = false;
		else	
			playerLeft = true;
		
		if(chatJSON.has("p1msgs")){
			JSONArray msgsarr = chatJSON.getJSONArray("p1msgs");
			for(int i=0;i<msgsarr.length();i++){
				JSONObject messageJSON = msgsarr.getJSONObject(i);
				long tse=messageJSON.getLong("tse");
				String msg = messageJSON.getString("msg");
				ChatMessage cm = new ChatMessage();
				cm.setTimeStamp(tse);
				cm.setMessage(msg);
				cm.setLeft(playerLeft);
				retval.getMessagesOfPlayerA().add(cm);
			}
		}
		
		if(chatJSON.has("p2msgs")){
			JSONArray msgsarr = chatJSON.getJSONArray("p2msgs");
			for(int i=0;i<msgsarr.length();i++){
				JSONObject messageJSON = msgsarr.getJSONObject(i);
				long tse=messageJSON.getLong("tse");
				String msg = messageJSON.getString("msg");
				ChatMessage cm = new ChatMessage();
				cm.setTimeStamp(tse);
				cm.setMessage(msg);
				// Player B's messages receive the same playerLeft value, but through setRight
				// instead of setLeft.
				cm.setRight(playerLeft);
				retval.getMessagesOfPlayerB().add(cm);
			}
		}
		return retval;
	}
}
