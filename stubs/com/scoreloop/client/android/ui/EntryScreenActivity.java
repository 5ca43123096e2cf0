// Stand-in for the Scoreloop UI's EntryScreenActivity, its leaderboard entry screen (Scoreloop is
// discontinued): the activity's title and, once a score was submitted, the session user's name and
// that score.
package com.scoreloop.client.android.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.scoreloop.client.android.core.model.Score;
import com.scoreloop.client.android.ui.component.base.ComponentActivity;

public class EntryScreenActivity extends ComponentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText(getTitle());
        Score score = getSubmittedScore();
        if (score != null) {
            title.append("\n" + getSessionUser().getDisplayName() + ": " + score.getResult().intValue());
        }
        setContentView(title);
    }

    /**
     * Shows the screen again by recreating the activity, so onCreate runs again with the same intent.
     */
    public void reDisplay() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                recreate();
            }
        });
    }
}
