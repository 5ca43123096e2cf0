/*
 * Wraps a message to or from a server: a JSON payload, an opcode string and a message id. It also
 * carries the in-memory flags fromBackground and needResending and a free customObj. toJSONString
 * writes the payload, opcode and id under the PAYLOAD, OPCODE and MESSAGE_ID keys, and parseJSON
 * reads them back. The flags and customObj are not serialized, so after a round trip they are
 * false and null again.
 */
package com.zalveren.tambola.android.data;

import com.zalveren.tambola.utils.ErrorHandler;

import org.json.JSONObject;

public class ClientMessage {

	/**
	 * The key names are public and not final. ID is neither written nor read by the methods here.
	 */
	public static String ID = "ID";
	public static String MESSAGE_ID = "MESSAGE_ID";
	public static String SESSION_ID = "SESSION_ID";
	public static String PAYLOAD = "PAYLOAD";
	public static String OPCODE = "OPCODE";
	public boolean fromBackground=false;
	public boolean needResending=false;
	public Object customObj; 

	private JSONObject payload;
	private String opcode;
	private String msgid;

	public ClientMessage(JSONObject reqpayload, String opcode) {
		this.payload = reqpayload;
		this.opcode = opcode;
		msgid = "";
		fromBackground = false;
		needResending = false;
		customObj=null;
	}

	public void setFromBackground(boolean flag) {
		fromBackground = flag;
	}

	public void setNeedResending(boolean flag) {
		needResending = flag;
	}

	public void setMsgId(String msgid) {
		this.msgid = msgid;
	}

	public String getMsgId() {
		return msgid;
	}

	public String getOpCode() {
		return opcode;
	}

	public JSONObject getPayload() {
		return payload;
	}

	public String toJSONString() {
		String s = "{}";
		try {
			JSONObject json = new JSONObject();

			// Each key has its own try, so if one put fails the other keys are still written.
			try {
				json.put(PAYLOAD, payload);
			} catch (Throwable t) {
				ErrorHandler.handleException(t);
			}

			try {
				json.put(OPCODE, opcode);
			} catch (Throwable t) {
				ErrorHandler.handleException(t);
			}

			try {
				json.put(MESSAGE_ID, msgid);
			} catch (Throwable t) {
				ErrorHandler.handleException(t);
			}

			s = json.toString();
		} catch (Throwable e) {

		}
		return s;
	}

	public static ClientMessage parseJSON(String respString) {

		ClientMessage cm = null;
		try {
			// payload starts as an empty object, and opcode and msgid start as "", so a missing
			// key leaves those values rather than null.
			JSONObject payload = new JSONObject();
			JSONObject json = null;
			String opcode = "", msgid = "";

			try {
				json = new JSONObject(respString);
			} catch (Throwable t) {
				ErrorHandler.handleException(t);
			}

			try {
				// If the string did not parse, json is null here, and the resulting
				// NullPointerException is caught, leaving the empty payload.
				payload = json.getJSONObject(PAYLOAD);
			} catch (Throwable t) {
				ErrorHandler.handleException(t);
			}

			try {
				opcode = json.getString(OPCODE);
			} catch (Throwable t) {
				ErrorHandler.handleException(t);
			}

			try {
				msgid = json.getString(MESSAGE_ID);
			} catch (Throwable t) {
				ErrorHandler.handleException(t);
			}

			cm = new ClientMessage(payload, opcode);
			cm.setMsgId(msgid);
		} catch (Throwable e) {
			// null is returned only when a Throwable escapes the inner blocks.
			cm = null;
		}
		return cm;
	}
}
