/*
 * Feeds the numbers in the table info's "CALLEDOUT_CHIPS" array into the shared updater's chip
 * list, one at a time. The first call to addChipToQueue adds a chip at once and schedules the next
 * one on a new Timer, so the chain runs until the array is used up or the updater asks it to stop.
 */
package com.zalveren.tambola.server;

import com.zalveren.tambola.MultiplayerGameStateUpdater;
import com.zalveren.tambola.PlayingScreen;
import com.zalveren.tambola.utils.ErrorHandler;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChipManager {
	private PlayingScreen screen;
	private MultiplayerGameStateUpdater updater;
	public JSONObject tableInfo;
	/**
	 * These timings are static, so the constructor's values from "CALLOUT_PEROID" and
	 * "CALLOUT_DELAY" apply to every instance.
	 */
	public static float RECHECK_GDX_TIMER_AFTER_FAIL=100;
	public static float PERIOD = 5000;
	public static float CALLOUT_DELAY = 5000;
	public static float PERIOD_BEFORE_CALL = 1500;
	public long threadScheduledAt= 1;
	private JSONArray jsonArr;
	public int index;
	
	public ChipManager(PlayingScreen screen, JSONObject tableInfo){
		this.screen = screen;
		updater = screen.communicator.updater;
		this.tableInfo = tableInfo;
		try {
			jsonArr = tableInfo.getJSONArray("CALLEDOUT_CHIPS");
		} catch (Throwable e) {
			ErrorHandler.handleException(e);
		}
		try{
			PERIOD=tableInfo.getInt("CALLOUT_PEROID");
		}catch(Throwable e){
			ErrorHandler.handleException(e);
		}
		try{
			CALLOUT_DELAY = tableInfo.getInt("CALLOUT_DELAY");
		}catch(Throwable e){
			ErrorHandler.handleException(e);
		}
		index=0;
	}
	
	public void addChipToQueue() {
		try{
			// The delay is chosen before index advances: after the first chip the next follows in
			// 1500 ms, and after that every PERIOD. With PERIOD 5000, chips arrive at 0, 1500 and
			// 6500 ms.
			int next = (int)( index==0 ? PERIOD_BEFORE_CALL : PERIOD);
			if (index < jsonArr.length()){
				int chip = jsonArr.getInt(index++);
				synchronized(updater.chipLock){
					// Checked under chipLock; returning here also ends the timer chain and leaves
					// allChipsCalled unset.
					if(updater.stopAddingChips)
						return;
					updater.chips.add(chip);
					threadScheduledAt = System.currentTimeMillis();
				}
				if(index<jsonArr.length()){
					Timer t = new Timer();
					t.schedule(new TimerTask(){
						@Override
						public void run() {
							try {
								addChipToQueue();
							} catch (Throwable e) {
								ErrorHandler.handleException(e);
							}
						}
					},next);
				}else{
					// Set only when the chip just added was the last in the array.
					updater.allChipsCalled = true;
				}
			}
		}catch(Throwable t){
			ErrorHandler.handleException(t);
		}
	}
	
	
}
