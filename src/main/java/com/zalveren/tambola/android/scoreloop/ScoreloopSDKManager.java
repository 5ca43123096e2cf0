package com.zalveren.tambola.android.scoreloop;

import android.content.Context;
import android.os.Handler;

import com.scoreloop.client.android.core.model.Score;
import com.scoreloop.client.android.core.model.User;
import com.scoreloop.client.android.ui.component.base.ComponentActivity;
import com.zalveren.tambola.android.GameApplication;
import com.zalveren.tambola.android.data.ShopData;
import com.zalveren.tambola.android.user.AccountUser;
import com.zalveren.tambola.utils.StringsHelper;

import java.util.EnumMap;
import java.util.Map;

/**
 * Leaderboard bookkeeping. The Scoreloop service has been discontinued, so nothing leaves the
 * device: a score goes to the Scoreloop stand-in with the player's name, the shop item counts stay
 * here, an account sync only submits the account's score and marks the sync done, and no terms of
 * service are pending.
 */
public class ScoreloopSDKManager {

	/**
	 * Told once a sync has finished.
	 */
	public interface ScoreloopChangesListener {
		void changesOccured();
	}

	private static ScoreloopSDKManager instance = null;

	private final AndroidScoreListener scoreListener = new AndroidScoreListener();

	private Handler handler = null;

	private final Map<ShopData.ShopItemMode, Integer> shopItemCounts = new EnumMap<ShopData.ShopItemMode, Integer>(ShopData.ShopItemMode.class);
	private long lastShopItemCounter = -1;

	public static synchronized ScoreloopSDKManager getInstance() {
		if (instance == null) {
			instance = new ScoreloopSDKManager();
		}
		return instance;
	}

	public void initScoreloop(Context context) {
		handler = new Handler(context.getMainLooper());
	}

	public AndroidScoreListener getScoreListener() {
		return scoreListener;
	}

	void submitScore(double score, double minorScore) {
		String name = GameApplication.getInstance().getGameData().getUser().getDisplayName();
		ComponentActivity.submitScore(new User(name.length() > 0 ? name : StringsHelper.DEFAULT_PLAYER_NAME, null),
				new Score(score, minorScore, null));
	}

	/**
	 * The counter orders the changes: a change older than the last one recorded is dropped.
	 */
	public synchronized void sendShopItem(long counter, int count, ShopData.ShopItemMode mode) {
		if (counter > lastShopItemCounter) {
			lastShopItemCounter = counter;
			shopItemCounts.put(mode, count);
		}
	}

	/**
	 * Pushes the account's state: its coins are submitted as its score.
	 */
	public void upSyncAccount(AccountUser user, ScoreloopChangesListener listener) {
		submitScore(GameApplication.getInstance().getGameData().getGameBank().getAvailableCoins(), 0);
		syncDone(listener);
	}

	/**
	 * Pulls the account's state. There is no remote account to pull from, so the device's state
	 * stands as it is.
	 */
	public void downSyncAccount(AccountUser user, ScoreloopChangesListener listener) {
		syncDone(listener);
	}

	/**
	 * The listener runs later on the main thread, as after a network answer: LeaderboardActivity
	 * starts the sync before its own super.onCreate and redisplays from the listener.
	 */
	private void syncDone(final ScoreloopChangesListener listener) {
		GameApplication.getInstance().getGameData().setScoreloopSyncDone(true);
		if (listener != null && handler != null) {
			handler.post(new Runnable() {
				public void run() {
					listener.changesOccured();
				}
			});
		}
	}

	public boolean userAcceptedServiceAgreement() {
		return true;
	}

	public boolean userPendingTermsOfService() {
		return false;
	}
}
