package com.zalveren.tambola.android.scoreloop;

import com.zalveren.tambola.GameStatistics;
import com.zalveren.tambola.ScoreListener;
import com.zalveren.tambola.android.GameApplication;
import com.zalveren.tambola.android.data.GameBank;

/**
 * The game's ScoreListener on Android: the bank is the saved one, and a score goes to the
 * statistics, the saved game data and ScoreloopSDKManager.
 */
public class AndroidScoreListener implements ScoreListener {

	@Override
	public GameBank getGameBank() {
		return GameApplication.getInstance().getGameData().getGameBank();
	}

	/**
	 * Callers pass the coin balance after a change as the first value (the bank already holds it)
	 * and 0 as the second. The balance may be a new highest coin level.
	 */
	@Override
	public void updateScore(double bet, double win) {
		GameStatistics stats = GameApplication.getInstance().getGameData().getGameStatistics();
		if (stats.isHighestCoinLevel(bet)) {
			stats.setHighestCoinLevel(bet);
		}
		GameApplication.getInstance().saveGameData();
		ScoreloopSDKManager.getInstance().submitScore(bet, win);
	}
}
