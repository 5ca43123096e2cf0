/*
 * Scoreloop leaderboard screen that syncs the player's account before the entry screen is built
 * and closes itself if the user still has not accepted Scoreloop's terms of service. Unless the
 * intent already carries IS_SYNCHED true, onCreate uploads the account for Facebook logins and
 * downloads it otherwise. The listener then marks the intent and calls reDisplay. onPause records
 * a pending-terms state, and onResume finishes the activity if the terms are still pending.
 */
package com.zalveren.tambola.android;

import android.os.Bundle;
import android.view.KeyEvent;

import com.mw.commonutils.MWActivity;
import com.zalveren.tambola.android.data.GameData;
import com.zalveren.tambola.android.scoreloop.ScoreloopSDKManager;
import com.zalveren.tambola.android.user.AccountUser;
import com.scoreloop.client.android.ui.EntryScreenActivity;

public class LeaderboardActivity extends EntryScreenActivity {
	private boolean finishActivityIfStillPending = false;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		try{
			finishActivityIfStillPending = false;
			boolean isSynched = false;
			if(getIntent().hasExtra("IS_SYNCHED")) {
				isSynched = getIntent().getBooleanExtra("IS_SYNCHED", false);
			}
			if(!isSynched) {
				ScoreloopSDKManager.ScoreloopChangesListener changesListener = new ScoreloopSDKManager.ScoreloopChangesListener() {
					@Override
					public void changesOccured() {
						try{
							// Marking the intent makes a later onCreate with this same intent skip
							// the sync.
							getIntent().putExtra("IS_SYNCHED", true);
							reDisplay();
						}catch(Exception ex) {
							//ignore
						}
					}
				};
				GameData gameData = GameApplication.getInstance().getGameData();
				AccountUser accountUser = gameData.getUser();
				if(accountUser.isFacebookLogin()) {
					ScoreloopSDKManager.getInstance().upSyncAccount(accountUser, changesListener);
				}else {
					ScoreloopSDKManager.getInstance().downSyncAccount(accountUser, changesListener);
				}
			}
		}catch(Exception ex) {
			//ignore
		}
		// Called after the sync setup and outside its try block, so the entry screen is created
		// even when the sync fails.
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();

		try{
			// Finishes only when the terms were pending at the last pause and still are, meaning
			// the user came back without accepting them.
			if(finishActivityIfStillPending && ScoreloopSDKManager.getInstance().userPendingTermsOfService()) {
				finish();
			}
		}catch(Exception e) {
			//ignore
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		try{
			if(ScoreloopSDKManager.getInstance().userPendingTermsOfService()) {
				finishActivityIfStillPending = true;
			}
		}catch(Exception e) {
			//ignore
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            MWActivity.ShowBestDeal = true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
