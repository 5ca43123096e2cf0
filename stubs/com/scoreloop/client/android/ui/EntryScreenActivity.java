// Stand-in for the Scoreloop UI's EntryScreenActivity, its leaderboard entry screen (Scoreloop is
// discontinued): a screen with the activity's title.
package com.scoreloop.client.android.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.scoreloop.client.android.ui.component.base.ComponentActivity;

public class EntryScreenActivity extends ComponentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText(getTitle());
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
