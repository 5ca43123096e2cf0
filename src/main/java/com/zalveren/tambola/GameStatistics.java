/*
 * Keeps a player's counters for the T90 and T75 ticket kinds plus the highest coin level, all as
 * doubles. toJsonString writes them into a JSON object under the key constants, and
 * parseJsonString reads the same keys back into a new object. The isX checks only compare a
 * candidate with the stored record, so a caller must call the matching setter to record a new
 * best. Errors are passed to ErrorHandler and never thrown.
 */
package com.zalveren.tambola;

import com.zalveren.tambola.utils.ErrorHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class GameStatistics
{

	public static String T90_TICKETSPLAYED = "T90_TICKETSPLAYED";
	public static String T75_TICKETSPLAYED = "T75_TICKETSPLAYED";
	public static String T90_PLAYERWON = "T90_PLAYERWON";
	public static String T75_PLAYERWON = "T75_PLAYERWON";
	public static String HIGHESTCOINLEVEL = "HIGHESTCOINLEVEL";
	public static String T90_BIGGESTWON = "T90_BIGGESTWON";
	public static String T75_BIGGESTWON = "T75_BIGGESTWON";
	
	/**
	 * Every counter starts at 0, so a new object, or one whose parse failed, reports zero for any
	 * field that was never set.
	 */
	private double ticketsPlayed_t75 = 0,ticketsPlayed_t90 = 0,
			playerWon_t75 = 0, playerWon_t90 = 0,
			biggestWon_t75 = 0, biggestWon_t90 = 0,
			highestCoinsLevel = 0;
	
	public GameStatistics()
	{
		
	}
	
	public String toJsonString()
	{
		// Returned unchanged if building the JSON fails, so callers always get parsable text.
		String retString = "{}";
		
		try
		{
			JSONObject obj = new JSONObject();
			
			obj.put(T90_TICKETSPLAYED, ticketsPlayed_t90);
			obj.put(T75_TICKETSPLAYED, ticketsPlayed_t75);
			
			obj.put(T90_PLAYERWON, playerWon_t90);
			obj.put(T75_PLAYERWON, playerWon_t75);
			
			obj.put(HIGHESTCOINLEVEL, highestCoinsLevel);
			
			obj.put(T90_BIGGESTWON, biggestWon_t90);
			obj.put(T75_BIGGESTWON, biggestWon_t75);
			
			retString = obj.toString();
			
		}
		catch (JSONException t)
		{
			ErrorHandler.handleException(t);
		}
		catch(Exception t)
		{
			ErrorHandler.handleException(t);
		}
		
		return retString;
	}
	
	public static GameStatistics parseJsonString(String jsonString)
	{
		GameStatistics stats = new GameStatistics();
		
		try
		{
			// Keys are read one at a time in this order, so a missing or non-numeric key stops
			// reading there; if T75_PLAYERWON is missing, both T90 fields and T75 tickets are kept
			// and the rest stay 0.
			JSONObject obj = new JSONObject(jsonString);
			stats.setTicketsPlayed_T90(obj.getDouble(T90_TICKETSPLAYED));
			stats.setPlayerWon_T90(obj.getDouble(T90_PLAYERWON));
			
			stats.setTicketsPlayed_T75(obj.getDouble(T75_TICKETSPLAYED));
			stats.setPlayerWon_T75(obj.getDouble(T75_PLAYERWON));
			
			stats.setHighestCoinLevel(obj.getDouble(HIGHESTCOINLEVEL));
			
			stats.setBiggestWon_T90(obj.getDouble(T90_BIGGESTWON));
			stats.setBiggestWon_T75(obj.getDouble(T75_BIGGESTWON));
			
		}
		catch(JSONException t)
		{
			ErrorHandler.handleException(t);
		}
		catch(Exception t)
		{
			ErrorHandler.handleException(t);
		}
		
		return stats;
	}
	
	public double getTicketsPlayed_T90()
	{
		return ticketsPlayed_t90;
	}
	
	public double getTicketsPlayed_T75()
	{
		return ticketsPlayed_t75;
	}
	
	public double getPlayerWon_T90()
	{
		return playerWon_t90;
	}
	
	public double getPlayerWon_T75() {
		return playerWon_t75;
	}
	
	public double getBiggestWon_T90()
	{
		return biggestWon_t90;
	}
	
	public double getBiggestWon_T75()
	{
		return biggestWon_t75;
	}
	
	public double getHighestCoinsLevel()
	{
		return highestCoinsLevel;
	}
	
	public void setTicketsPlayed_T75(double tPlayed)
	{
		this.ticketsPlayed_t75 = tPlayed;
	}
	
	public void setTicketsPlayed_T90(double tPlayed)
	{
		this.ticketsPlayed_t90 = tPlayed;
	}
	
	
	public void setPlayerWon_T75(double playerWon)
	{
		this.playerWon_t75 = playerWon;
	}
	
	
	public void setPlayerWon_T90(double playerWon)
	{
		this.playerWon_t90 = playerWon;
	}
	
	/**
	 * Strictly greater only: with 500 stored, 500 gives false and 501 gives true. The stored value
	 * is not changed here.
	 */
	public boolean isHighestCoinLevel(double coinlevel)
	{
		return highestCoinsLevel < coinlevel;
	}
	
	public void setHighestCoinLevel(double coinlevel)
	{
		this.highestCoinsLevel = coinlevel;
	}
	
	public boolean isBiggestWon_T90(double biggestwon)
	{
		return biggestWon_t90 < biggestwon;
	}
	
	public boolean isBiggestWon_T75(double biggestwon)
	{
		return biggestWon_t75 < biggestwon;
	}
	
	public void setBiggestWon_T90(double biggestwon)
	{
		this.biggestWon_t90 =biggestwon;
	}
	
	public void setBiggestWon_T75(double biggestwon)
	{
		this.biggestWon_t75 =  biggestwon;
	}
}
