/*
 * A java.util.Timer that also carries a message id, a GameServerListener and a needCancellation
 * flag, all set by its constructors.
 */
package com.zalveren.tambola.utils;

import com.zalveren.tambola.server.GameServerListener;

import java.util.Timer;

public class MyTimer extends Timer {
	public String msgid = null; 
	public GameServerListener callbackAct = null;
	public boolean needCancellation = true;
	public MyTimer(String mid,GameServerListener serverListener,boolean needsCanc){
		msgid = mid;
		callbackAct = serverListener;
		needCancellation = needsCanc;
	}
	
	/**
	 * Same as the three-argument form with needCancellation set to true.
	 */
	public MyTimer(String mid,GameServerListener serverListener){
		msgid = mid;
		callbackAct = serverListener;
		needCancellation = true;
	}
}
