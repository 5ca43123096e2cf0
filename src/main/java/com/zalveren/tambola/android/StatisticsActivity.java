package com.zalveren.tambola.android;

import android.os.Bundle;
import android.widget.TextView;

import com.mw.libgdxgeneral.Utils;
import com.zalveren.tambola.GameStatistics;
import com.zalveren.tambola.utils.ErrorHandler;

/**
 * Statistics screen: tickets played, tickets won and biggest win for 75-ball Bingo and 90-ball
 * Tambola, and the highest coin level reached.
 */
public class StatisticsActivity extends AbstractMasterActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_statistics);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			GameStatistics stats = GameApplication.getInstance().getGameData().getGameStatistics();
			setText(R.id.ticketsPlayed75, "Bingo 75 tickets played: ", stats.getTicketsPlayed_T75());
			setText(R.id.ticketsWon75, "Bingo 75 tickets won: ", stats.getPlayerWon_T75());
			setText(R.id.biggestWin75, "Bingo 75 biggest win: ", stats.getBiggestWon_T75());
			setText(R.id.ticketsPlayed90, "Tambola 90 tickets played: ", stats.getTicketsPlayed_T90());
			setText(R.id.ticketsWon90, "Tambola 90 tickets won: ", stats.getPlayerWon_T90());
			setText(R.id.biggestWin90, "Tambola 90 biggest win: ", stats.getBiggestWon_T90());
			setText(R.id.highestCoinLevel, "Highest coin level: ", stats.getHighestCoinsLevel());
		} catch (Throwable t) {
			ErrorHandler.handleException(t);
		}
	}

	/**
	 * The counters are kept as doubles; they are shown as whole numbers with thousands commas.
	 */
	private void setText(int id, String label, double value) {
		((TextView) findViewById(id)).setText(label + Utils.insertCommas(String.valueOf((long) value)));
	}
}
