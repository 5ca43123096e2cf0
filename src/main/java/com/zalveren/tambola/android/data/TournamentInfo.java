/*
 * Read-only record of a tournament's name, coin amount, ticket price, online player count and
 * prize. The constructor fills it, there are no setters, and TambolaTournamentInfo builds on it.
 */
package com.zalveren.tambola.android.data;

public class TournamentInfo {

	private String tournamentName = "";

	private long ticket_price;

	private int onlinePlayers;

	private int tournmentCoins;

	private long prize;

	public TournamentInfo(String tournamentName, int tournamentCoins, long ticket_price, int onlinePlayers, long prize) {

		this.tournamentName = tournamentName;
		tournmentCoins = tournamentCoins;
		this.ticket_price = ticket_price;
		this.onlinePlayers = onlinePlayers;
		this.prize = prize;
		
		
		
	}

	public int getTournamentCoins() {
		return tournmentCoins;
	}

	public String getTournamentName() {
		return tournamentName;
	}

	public long getTicketPrice() {
		return ticket_price;
	}
	
	public long getPrize(){
		return prize;
	}

	public int getOnlinePlayers() {
		return onlinePlayers;
	}
}
