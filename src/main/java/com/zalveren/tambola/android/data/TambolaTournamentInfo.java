/*
 * Extends TournamentInfo with five additional prize amounts for a tambola tournament, each set
 * once in the constructor and exposed by its own getter.
 */
package com.zalveren.tambola.android.data;

public class TambolaTournamentInfo extends TournamentInfo {	
		
	private long earlyfive_prize;
	private long fourcorners_prize;
	private long topline_prize;
	private long middleline_prize;
	private long bottomline_prize;
	
	
	public TambolaTournamentInfo(String tournamentName, int tournamentCoins, long ticket_price,int onlinePlayers, long prize, long earlyfive_prize,long fourcorners_prize,long topline_prize,
								  long middleline_prize , long bottomline_prize) {
		
		// The first five arguments go unchanged to TournamentInfo; the remaining five fill this
		// class's fields in order, with no checks.
		super(tournamentName,tournamentCoins,ticket_price,onlinePlayers,prize);
		
		
		
		this.earlyfive_prize= earlyfive_prize;
		this.fourcorners_prize= fourcorners_prize;
		this.topline_prize= topline_prize;
		this.middleline_prize= middleline_prize;
		this.bottomline_prize= bottomline_prize;
	}
	
	public long getEarlyFivePrize(){
		return earlyfive_prize;
	}
	
	public long getFourCornersPrize(){
		return fourcorners_prize;
	}
	
	public long getTopLinePrize(){
		return topline_prize;
	}
	
	public long getMiddleLinePrize(){
		return middleline_prize;
	}
	
	public long getBottomLinePrize(){
		return bottomline_prize;
	}

}
