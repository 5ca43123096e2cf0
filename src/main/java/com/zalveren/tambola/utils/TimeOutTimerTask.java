/*
 * A TimerTask holding a TimerInterface callback and a MyTimer; its run method performs no action.
 */
package com.zalveren.tambola.utils;

import java.util.TimerTask;

public class TimeOutTimerTask extends TimerTask {
	private TimerInterface cb = null;
	private MyTimer timer = null;

	public TimeOutTimerTask(TimerInterface iface,MyTimer _timer){
		this.cb = iface;
		this.timer = _timer;
	}
	@Override
	public void run() {
	}

}
