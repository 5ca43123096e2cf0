/*
 * Plain holder for the local player's and the opponent's id, display name and image URL, all set
 * by the constructor and left as public fields.
 */
package com.zalveren.tambola.server;

public class PlayerDetails {
	public String myrdsid;
	public String mydisplayname;
	public String myimgurl;
	public String opponentrdsid;
	public String opponentdisplayname;
	public String opponentimgurl;
	
	public PlayerDetails(String myrdsid, String mydisplayname, String myimgurl, String opponentrdsid, String opponentdisplayname, String opponentimgurl) {
		super();
		this.myrdsid = myrdsid;
		this.mydisplayname = mydisplayname;
		this.myimgurl = myimgurl;
		this.opponentrdsid = opponentrdsid;
		this.opponentdisplayname = opponentdisplayname;
		this.opponentimgurl = opponentimgurl;
	}
}
