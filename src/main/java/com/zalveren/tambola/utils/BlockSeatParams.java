/*
 * Holds a timestamp, an opponent score and a ServerMessage, and turns the first two into a JSON
 * object keyed by TIMESTAMP and OP_SCORE and back again. The ServerMessage is not written, so a
 * parsed instance always has a null msg.
 */
package com.zalveren.tambola.utils;

import com.zalveren.tambola.server.ServerMessage;

import org.json.JSONObject;

public class BlockSeatParams {

    public static final String TIMESTAMP = "TIMESTAMP";
    public static final String OP_SCORE = "OP_SCORE";
    public static final String SERVER_MESSAGE = "SERVER_MESSAGE";
    
    public long timestamp = (long)0;
    public double opponentScore = (double)0;
    public ServerMessage msg = null;

    public BlockSeatParams(long timestamp,double opscore,ServerMessage msg) {
        this.timestamp = timestamp;
        this.opponentScore = opscore;
        this.msg = msg;
    }

    public String toString() {
        return toJSONString();
    }

    /**
     * If building the JSON fails, the throwable goes to ErrorHandler and an empty string is
     * returned.
     */
    public String toJSONString() {
        String seatingParamsString = "";
        try {
            final JSONObject seatingParams = new JSONObject();
            seatingParams.put(TIMESTAMP,timestamp);
            seatingParams.put(OP_SCORE,opponentScore);
            seatingParamsString = seatingParams.toString();
        } catch (Throwable t) {
            ErrorHandler.handleException(t);
            seatingParamsString = "";
        }
        return seatingParamsString;
    }

    /**
     * Never returns null. Keys that are absent keep 0; for example {"TIMESTAMP":5} gives timestamp
     * 5 and opponentScore 0. Input that cannot be parsed, or a value of the wrong type, discards
     * any partial result and yields all zeros.
     */
    public static BlockSeatParams parseJSONString(final String jsonSeatingParamsStr) {
        BlockSeatParams seatParams = null;
        try {
            final JSONObject jsonObj = new JSONObject(jsonSeatingParamsStr);
            seatParams = new BlockSeatParams(0,0,null);
            
            if (jsonObj.has(TIMESTAMP)) {
            	seatParams.timestamp = jsonObj.getLong(TIMESTAMP);
            }
            if (jsonObj.has(OP_SCORE)) {
            	seatParams.opponentScore = jsonObj.getDouble(OP_SCORE);
            }
        } catch (Throwable t) {
            ErrorHandler.handleException(t);
            seatParams = new BlockSeatParams(0,0,null);
        }
        return seatParams;
    }
}
