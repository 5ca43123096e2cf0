// Stand-in for the Scoreloop UI's ComponentActivity, the base of its screens (Scoreloop, a
// leaderboard service, is discontinued). No Scoreloop account exists here, so the session user is
// anonymous: no name, no picture.
package com.scoreloop.client.android.ui.component.base;

import android.app.Activity;

import com.scoreloop.client.android.core.model.User;

public class ComponentActivity extends Activity {

    private static final User sessionUser = new User(null, null);

    public User getSessionUser() {
        return sessionUser;
    }
}
