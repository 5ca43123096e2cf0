/*
 * Declares a contract for a stored boolean flag (get and store), a raw ArrayList of local scores,
 * and sound controls that stop at once, stop after a delay, cancel that delay, or start music.
 */
package com.mw.activity;

import java.util.ArrayList;

public interface BaseInterface
{
	public boolean getTOSstatusBI();
	public void storeTOSstatusBI(boolean tableUpdated);
	public ArrayList getLocalScores ();
	public void stopAllSoundsNOW();
	public void stopAllSoundsDelayed();
	public void cancelStopSoundTimer();
	public void startMusic(boolean checkSettings);
	public void startMusic();
}
