/*
 * Immutable description of a sit-and-go tournament: name, coins, buy-in, blinds, players online,
 * play time, three prize places and fees. All values are set once in the constructor and read
 * through getters.
 */
package com.zalveren.tambola.android.data;

public class SitNGoTournamentInfo {
	
	private String tournamentName = "";
	
	private int buyIn;
	
	private int smallBlind;
	
	private int bigBlind;
	
	private int onlinePlayers;
	
	private int playTime;
	
	private int tournamentcoins;
	
	private int firstPrize,secondPrize,thirdPrize,fees;
	
	/**
	 * After onlinePlayers, the arguments come big blind first and then small blind, the reverse of
	 * the field and getter order; no value is checked.
	 */
	public SitNGoTournamentInfo(String tournamentName,int tournamentcoins,int buyIn,int playTime,int onlinePlayers,int bb,int sb,int firstPrize,int secondPrize,int thirdPrize,int fees){
		
		this.tournamentName = tournamentName;
		this.buyIn = buyIn;
		this.smallBlind = sb;
		this.bigBlind = bb;
		this.onlinePlayers = onlinePlayers;
		this.playTime = playTime;
		this.tournamentcoins = tournamentcoins;
		
		this.firstPrize = firstPrize;
		this.secondPrize = secondPrize;
		this.thirdPrize = thirdPrize;
		this.fees = fees;
		
	}
	
	public int getFees() {
		return fees;
	}
	
	public int getFirstPrize() {
		return firstPrize;
	}
	public int getSecondPrize() {
		return secondPrize;
	}
	public int getThirdPrize() {
		return thirdPrize;
	}

	public String getTournamentName() {
		return tournamentName;
	}

	public int getBuyIn() {
		return buyIn;
	}

	public int getBigBlind() {
		return bigBlind;
	}
	
	public int getSmallBlind() {
		return smallBlind;
	}
	
	public int getOnlinePlayers() {
		return onlinePlayers;
	}
	
	public int getPlayTime() {
		return playTime;
	}
	
	public int getTournamentCoins() {
		return tournamentcoins;
	}

}
