/*
 * Holds the string keys, action names and delimiters used in channel messages, and turns message
 * text into gzip-compressed UTF-8 bytes and back. encodeString and decodeString are inverses:
 * encodeString compresses a string into a ByteBuffer ready for reading, and decodeString drains a
 * buffer and inflates it back into text. Both report failures to ErrorHandler and return a
 * fallback value instead of throwing.
 */
package com.zalveren.tambola.server;

import com.zalveren.tambola.utils.ErrorHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipException;

/**
 * Utility class to assist with channel message protocol constants.
 */
public class ChannelUtils {
	/**
	 * UTF-8 charset.
	 */
	public static final String MESSAGE_CHARSET = "UTF-8";

	public static final String KEYVALUEDELIMITER="@@@";
	public static final String OPPONENT_DELIMITER=":::";
	public static final String SLOTS= "slots";
	
	/** packet id key string **/
	public static final String OP_PACKETID = "OP_PACKETID";
	public static final String OP_TOKEN="OP_TOKEN";
	public static final String OP_TL="OP_TL";
	public static final String OP_ACTION = "OP_ACTION";
	public static final String OP_GAME_STATE_DATA="OP_GAME_STATE_DATA";
	
	public static final String OP_ID = "ID";
	public static final String OP_LAST_MOVER_ID="OP_LAST_MOVER_ID";
	public static String OP_LAST_MOVER_NAME="OP_LAST_MOVER_NAME";
	public static final String OP_LAST_MOVE="OP_LAST_MOVE";
	public static final String OP_TOKEN_NAME="OP_TOKEN_NAME";
	public static final String OP_USERID="OP_USERID";

	/** Game finish path **/
	public static final String OP_GAME_FINISH_PATH = "OP_GAME_FINISH_PATH";

	/** JOIN ACTION */
	public static final String OP_JOIN = "JOIN";

	/** MOVE ACTION */
	public static final String OP_MOVE_SERVER = "OP_MOVE_SERVER";

	/** MOVE FROM CLIENT TO SERVER */
	public static final String OP_MOVE_CLIENT = "OP_MOVE_CLIENT";
	
	/** STATUS ACTION **/
	public static final String OP_GETSTATS = "GETSTATS";
	
	/** PLAYING ACTION **/
	public static final String OP_PLAYING ="OP_PLAYING";

	/** STATUS_ACTUAL */
	public static final String OP_ACTUAL_MOVE = "OP_ACTUAL_MOVE";

	public static final String OP_ACK_CLIENT = "OP_ACK_CLIENT";

	public static final String OP_GAME_FINISH = "OP_GAME_FINISH";

	public static final String OP_DROP= "OP_DROP";
	
	public static final String OP_CHAT= "OP_CHAT";
	
	/** values **/
	/** GAME_STATUS **/

	public static final String GAME_STATUS_TIED = "GAME_STATUS_TIED";
	
	/**
	 * Maps even ids to 0 and odd ids to 1, e.g. 4 gives 0 and 7 gives 1; a negative odd id such as
	 * -3 also gives 1, because its remainder -1 is not 0.
	 */
	public static int getSymbolforID(int id)
	{
		return (id%2==0)?0:1;
	}
	
	/** Prefix for binding names of users. */
	protected static final String PLAYER_BIND_PREFIX = "Player.";
	
	/**
	 * Returns "" if the bytes cannot be copied out of the buffer, and null if inflating or charset
	 * conversion fails, since str is then never assigned.
	 */
	protected static String decodeString(ByteBuffer bb){
	        // decode the string from a byte array
	    	 String str = null;
	    	 ByteArrayInputStream bai = null;
	    	 GZIPInputStream in  = null;
	    	 ByteArrayOutputStream baos = null;
	    	 byte []b;
	    	 try {
	    		 b = new byte[bb.remaining()];
	    		 // Reading advances the buffer's position to its limit, so decoding the same
	    		 // buffer a second time sees no bytes.
	    		 bb.get(b);
	    	 } catch (Exception e) {
	    		 ErrorHandler.handleException(e);
	    		 return "";
	    	 }
	 		try {
			 bai = new ByteArrayInputStream(b);
			 in = new GZIPInputStream(bai);
	        baos = new ByteArrayOutputStream();
	        // The 6000-byte array only bounds each read; the output collects in baos, so longer
	        // messages decode whole.
	        byte[] tempBytes = new byte[6000];
	        int numBytesRead = 0;
	        try {
	            // read returns -1 at the end of the gzip stream; each earlier chunk is appended
	            // using only the count actually read.
	            while ((numBytesRead = in.read(tempBytes, 0, tempBytes.length)) != -1) {
	                baos.write(tempBytes, 0, numBytesRead);
	            }
	            str = new String(baos.toByteArray(), ChannelUtils.MESSAGE_CHARSET);
	        } catch (ZipException zip) {
	        	ErrorHandler.handleException(zip);
	        }
	     } catch (Exception e) {
	    	 ErrorHandler.handleException(e);
	     }
	     finally {
	    	 // Each stream is closed in its own try, so a stream that was never created (still
	    	 // null) or fails to close does not stop the others from closing.
	    	 try{bai.close();}catch(Exception e){/*ignore*/}
	    	 try{in.close();}catch(Exception e){/*ignore*/}
	    	 try{baos.close();}catch(Exception e){/*ignore*/}
    	 }
	    return str;
	}
	
	/**
	 * A null or empty string is replaced by a single space, so the output is always a complete
	 * gzip stream; decoding it yields " ", not "". On failure an empty buffer is returned.
	 */
	protected static ByteBuffer encodeString(String str){
		// encode the string to a byte array
		 ByteBuffer bb = null;
		 ByteArrayOutputStream baos = null;
		 GZIPOutputStream out = null;		
	  try {
	        baos = new ByteArrayOutputStream();
	        if (str == null || str.length() == 0)
	            str = " ";
	        out = new GZIPOutputStream(baos);
	        out.write(str.getBytes(ChannelUtils.MESSAGE_CHARSET));
	        out.flush();
	        // Closing finishes the gzip stream and writes its trailer; reading baos before this
	        // would give truncated data that decodeString could not inflate.
	        out.close();
	        byte[] compressedData = baos.toByteArray();
	        // The wrapped buffer starts at position 0 with its limit at the data length, so it can
	        // be passed straight to decodeString.
	        bb = ByteBuffer.wrap(compressedData);
  	 } catch (Exception e) {
 		ErrorHandler.handleException(e);
 		bb = ByteBuffer.wrap(new byte[]{});
 	 }
	 finally {
 		 try{baos.close();}catch(Exception e){/*ignore*/}
 		 try{out.close();}catch(Exception e){/*ignore*/}
	 }
	  return bb;
}

		
}
