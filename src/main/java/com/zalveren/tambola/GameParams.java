/*
 * Bundles what one game session needs into public fields set by a constructor. The shorter
 * constructor delegates to the full one with no score listener or image downloader, an empty
 * channel name, and both flags false.
 */
package com.zalveren.tambola;

import com.mw.commonutils.ImageDownloader;
import com.zalveren.tambola.server.GameServer;

import org.json.JSONObject;

public class GameParams
{
	public TicketType ticketType;
	public long ticketPrice;
	public JSONObject prizes;
	public GameServer gameServer;
	public PlayerInfo pinfo;
	public GameStatistics stats;
	public ScoreListener scoreListener;
	public ImageDownloader imageDownloader;
	public String channelName;
	public boolean privateRoom;
	public boolean female;
	
	public GameParams(TicketType ticketType,long ticketPrice,JSONObject prizes,
			GameServer gameServer,PlayerInfo pinfo,
			GameStatistics stats)
	{
		this(ticketType,ticketPrice,prizes,gameServer,pinfo,stats,null,null,"",false,false);
	}
	
	
	public GameParams(TicketType ticketType,long ticketPrice,JSONObject prizes,
			GameServer gameServer,PlayerInfo pinfo,
			GameStatistics stats, ScoreListener scoreListener,
			ImageDownloader imageDownloader,String channelName, boolean privateRoom,boolean female)
	{
		this.ticketType = ticketType;
		this.ticketPrice = ticketPrice;
		this.prizes = prizes;
		this.gameServer = gameServer;
		this.pinfo = pinfo;
		this.stats = stats;
		this.scoreListener = scoreListener;
		this.imageDownloader = imageDownloader;
		// A null channel name becomes an empty string, so channelName is never null after either
		// constructor.
		if(channelName != null)
			this.channelName = channelName;
		else
			this.channelName = "";
		
		this.privateRoom = privateRoom;
		
		this.female = female;
	}
}
