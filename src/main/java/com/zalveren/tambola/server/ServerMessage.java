/*
 * Holds one message exchanged with the game server: an opcode, a JSON payload, a status, a message
 * id, a receipt timestamp and a processed flag. toJsonString and parseJsonString turn a message
 * into JSON and back, using the uppercase keys declared below. parseMessage reads a different
 * incoming form with lowercase keys "op", "msgid" and "status", keeps the whole object as the
 * payload and stamps the local time. buildMessage writes the outgoing form as the opcode, "@@@",
 * then the indented payload. The JSON round-trip methods report errors to ErrorHandler and carry
 * on; parseMessage and buildMessage wrap every exception in ServerMessageException.
 */
package com.zalveren.tambola.server;

import com.zalveren.tambola.utils.ErrorHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerMessage {

	
	public final static int MAX_SIZE = 25;
	
	
	/**
	 * Keys for toJsonString and parseJsonString only; parseMessage reads the lowercase "op",
	 * "msgid" and "status" instead.
	 */
	public static final String MSGID = "MSGID";
	public static final String PAYLOAD = "PAYLOAD";
	public static final String OPCODE = "OPCODE";
	public static final String STATUS = "STATUS";
	/**
	 * Written between opcode and payload by buildMessage; the text is the same as
	 * ServerUtils.KEYVALUEDELIMITER.
	 */
	private static final String DELIMITER = "@@@";
	
	public static final String TIMESTAMP = "TIMESTAMP";

	public static final String PROCESSED = "PROCESSED";
	
	private String opCode;
	private JSONObject payload;
	/**
	 * Stays 0 when no status key is parsed.
	 */
	private int status = 0;
	/**
	 * Null until set; toJsonString writes "" in place of null or empty.
	 */
	private String msgid = null;
	

	
	/**
	 * Milliseconds since the epoch when built by parseMessage; 0 by default.
	 */
	public long timestamp = 0;
	
	public boolean processed = false;

	public String getOpCode() {
		return opCode;
	}

	public void setOpCode(String opCode) {
		this.opCode = opCode;
	}
	
	
	public JSONObject getPayload() {
		return payload;
	}

	public void setPayload(JSONObject payload) {
		this.payload = payload;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	
	public String getMsgid() {
		return msgid;
	}

	public void setMsgid(String msgid) {
		this.msgid = msgid;
	}

	/**
	 * Each field is put in its own try, so a failure on one key is reported and the rest are still
	 * written. The output always holds all six keys: a null or empty opcode or msgid becomes "",
	 * and a null payload becomes {}.
	 */
	public String toJsonString(){
		JSONObject jsonobj = new JSONObject();
		
		
		try{
			jsonobj.put(STATUS, status);
		}
		catch(Throwable e){
			ErrorHandler.handleException(e);
		}

		try{
			if (opCode != null && opCode.length() > 0)
				jsonobj.put(OPCODE, opCode);
			else{
				jsonobj.put(OPCODE, "");
			}
		}
		catch(Throwable e){
			ErrorHandler.handleException(e);
		}

		try{
			if(payload==null)
				jsonobj.put(PAYLOAD, new JSONObject());
			else
				jsonobj.put(PAYLOAD, payload);
		}
		catch(Throwable e){
			ErrorHandler.handleException(e);
		}

		try{
			if (msgid != null && msgid.length() > 0){
				jsonobj.put(MSGID, msgid);
			}
			else{
				jsonobj.put(MSGID, "");
			}
		}
		catch(Throwable e){
			ErrorHandler.handleException(e);
		}

		try{
		
			jsonobj.put(TIMESTAMP, timestamp);
		}
		catch(Throwable e){
			ErrorHandler.handleException(e);
		}

		try{

			jsonobj.put(PROCESSED, processed);
		}
		catch(Throwable e){
			ErrorHandler.handleException(e);
		}
		return jsonobj.toString();

	}
	
	/**
	 * Only keys present are read; absent ones keep their defaults. For example, {"OPCODE":"X"}
	 * gives opCode "X", status 0 and msgid null. Malformed text or a value of the wrong type goes
	 * to ErrorHandler, and the message is still returned with whatever fields were set before the
	 * failure.
	 */
	public static ServerMessage parseJsonString(String jsonStr)
	{
		ServerMessage msg = new ServerMessage();
		try{
			JSONObject jsonobj = new JSONObject(jsonStr);
			
			if (jsonobj.has(STATUS))
				msg.setStatus(jsonobj.getInt(STATUS));
			
			if (jsonobj.has(OPCODE))
				msg.setOpCode(jsonobj.getString(OPCODE));
			
			if (jsonobj.has(PAYLOAD))
				msg.setPayload(jsonobj.getJSONObject(PAYLOAD));

			if (jsonobj.has(MSGID))
				msg.setMsgid(jsonobj.getString(MSGID));
			
			if (jsonobj.has(TIMESTAMP))
				msg.timestamp = jsonobj.getLong(TIMESTAMP);

			if (jsonobj.has(PROCESSED))
				msg.processed = jsonobj.getBoolean(PROCESSED);

			}
		catch(Throwable e){
			ErrorHandler.handleException(e);
		}
		return msg;
		
		
	}
	
	public static ServerMessage parseMessage(String messageString) throws ServerMessageException{
		try{
		ServerMessage message = new ServerMessage();
		JSONObject jsonPayload = new JSONObject(messageString);
		// "op" is required: without it getString throws JSONException, which is rethrown as
		// ServerMessageException.
		message.setOpCode(jsonPayload.getString("op"));
		
		
		// The payload is the entire incoming object, "op" included.
		message.setPayload(jsonPayload);
		
		if (jsonPayload.has("msgid")){
				message.setMsgid(jsonPayload.getString("msgid"));
		}
		else{
			message.setMsgid("");
		}
		
		if (jsonPayload.has("status")){
			int status = jsonPayload.getInt("status");
			message.setStatus(status);
		}
		
		
		// The timestamp records when the message was parsed here, not a time sent by the server.
		message.timestamp = System.currentTimeMillis();
		message.processed = false;
		return message;
		
		}catch(JSONException e){
			throw new ServerMessageException(e);
		}
		catch(Exception e){
			throw new ServerMessageException(e);
		}
		
	}
	
	
	/**
	 * For opcode "JOIN" and payload {"a":1} this returns "JOIN@@@" followed by the payload printed
	 * with 4-space indentation. A null payload throws NullPointerException, which is wrapped as
	 * ServerMessageException. A null opcode is appended as the text "null".
	 */
	public static String buildMessage(ServerMessage message) throws ServerMessageException{
		try{
			StringBuffer buffer = new StringBuffer();
			buffer.append(message.getOpCode())
					.append(DELIMITER);
			buffer.append(message.getPayload().toString(4));
			
			return buffer.toString();
			}catch(JSONException e){
				throw new ServerMessageException(e);
				
			}
			catch(Exception e){
				throw new ServerMessageException(e);
			}
	}
}
