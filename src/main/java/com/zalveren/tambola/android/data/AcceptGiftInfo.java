/*
 * Holds one gift record: an id, a sequence number, a name, and the sender's id, name and image
 * URL. It converts the record to and from a flat JSON object whose keys match the field names.
 * Fields start at 0 or empty strings, so unset values serialize that way. Both conversions pass
 * any failure to ErrorHandler instead of throwing. Serializing then returns "{}". Parsing returns
 * an object filled up to the first missing or mistyped key, with the remaining fields left at
 * their defaults.
 */
package com.zalveren.tambola.android.data;

import com.zalveren.tambola.utils.ErrorHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class AcceptGiftInfo {

	private int giftId=0;
	private int giftSequenceNo=0;
	private String giftName="";
	private String senderFbId="";
	private String senderName = "";
	private String senderImageUrl="";
	
	public AcceptGiftInfo() {
	}
	
	/**
	 * The argument order is id, name, fbId, sname, url; giftSequenceNo is not taken here and stays
	 * 0.
	 */
	public AcceptGiftInfo(int id,String name,String fbId,String sname,String url){
		giftName = name;
		senderFbId = fbId;
		senderName = sname;
		senderImageUrl = url;
		giftId = id;
	}

	public int getGiftId() {
		return giftId;
	}

	public void setGiftId(int giftId) {
		this.giftId = giftId;
	}

	public String getGiftName() {
		return giftName;
	}

	public void setGiftName(String giftName) {
		this.giftName = giftName;
	}

	public String getSenderFbId() {
		return senderFbId;
	}

	public void setSenderFbId(String senderFbId) {
		this.senderFbId = senderFbId;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getSenderImageUrl() {
		return senderImageUrl;
	}

	public void setSenderImageUrl(String senderImageUrl) {
		this.senderImageUrl = senderImageUrl;
	}
	
	public int getGiftSequenceNo() {
		return giftSequenceNo;
	}

	public void setGiftSequenceNo(int giftSequenceNo) {
		this.giftSequenceNo = giftSequenceNo;
	}

	public String toJsonString(){
		// Returned unchanged if building the JSON throws.
		String jsonString = "{}";
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("giftId", giftId);
			jsonObject.put("giftSequenceNo", giftSequenceNo);
			jsonObject.put("giftName", giftName);
			jsonObject.put("senderFbId", senderFbId);
			jsonObject.put("senderName", senderName);
			jsonObject.put("senderImageUrl", senderImageUrl);
			jsonString = jsonObject.toString();
		} catch (JSONException e) {
			ErrorHandler.handleException(e);
		} catch (Exception e) {
			ErrorHandler.handleException(e);
		}
		return jsonString;
	}
	
	public static AcceptGiftInfo praseJsonString(String jsonString){
		AcceptGiftInfo acceptGiftInfo = new AcceptGiftInfo();
		try {
			// A malformed string fails here, so the result keeps every default.
			JSONObject jsonObject = new JSONObject(jsonString);
			// The keys are read one by one in this order, and the first failure stops the rest.
			// For example, input that lacks "senderName" still sets giftId and senderFbId, while
			// senderName, senderImageUrl, giftName and giftSequenceNo keep their defaults.
			acceptGiftInfo.setGiftId(jsonObject.getInt("giftId"));
			acceptGiftInfo.setSenderFbId(jsonObject.getString("senderFbId"));
			acceptGiftInfo.setSenderName(jsonObject.getString("senderName"));
			acceptGiftInfo.setSenderImageUrl(jsonObject.getString("senderImageUrl"));
			acceptGiftInfo.setGiftName(jsonObject.getString("giftName"));
			acceptGiftInfo.setGiftSequenceNo(jsonObject.getInt("giftSequenceNo"));
		} catch (JSONException e) {
			ErrorHandler.handleException(e);
		} catch (Exception e) {
			ErrorHandler.handleException(e);
		}
		return acceptGiftInfo;
	}
}
