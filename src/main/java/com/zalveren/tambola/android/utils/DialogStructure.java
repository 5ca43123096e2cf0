/*
 * Bundles a dialog with the context it was shown for: a time value, the player details, a request
 * id, the owning activity, and the server and game messages. All fields are public and the
 * constructor stores its arguments as given without checks, so any of them may be null.
 */
package com.zalveren.tambola.android.utils;

import android.app.Activity;
import android.app.Dialog;

import com.zalveren.tambola.server.PlayerDetails;
import com.zalveren.tambola.server.ServerMessage;
import com.zalveren.tambola.utils.GameMessage;

public class DialogStructure {
	public long time;
	public Dialog dialog;
	public PlayerDetails pd;
	public String reqid;
	public Activity act;
	public ServerMessage serverMsg;
	public GameMessage gameMsg;

	public DialogStructure(long time, Dialog dialog, PlayerDetails pd, String reqid, Activity act, ServerMessage msg, GameMessage gameMsg) {
		super();
		this.time = time;
		this.dialog = dialog;
		this.pd = pd;
		this.reqid = reqid;
		this.act = act;
		this.serverMsg = msg;
		this.gameMsg = gameMsg;

	}
}
