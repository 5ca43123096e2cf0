// Stand-in for the Scoreloop UI's ComponentActivity, the base of its screens (Scoreloop, a
// leaderboard service, is discontinued). No Scoreloop account exists here: the session user and
// the score are the ones the app submitted last on this device, and the user has no picture.
package com.scoreloop.client.android.ui.component.base;

import android.app.Activity;

import com.scoreloop.client.android.core.model.Score;
import com.scoreloop.client.android.core.model.User;

public class ComponentActivity extends Activity {

    private static User sessionUser = new User(null, null);
    private static Score submittedScore;

    /**
     * Stands in for the SDK's score submission: the score and its user are kept for the screens.
     */
    public static synchronized void submitScore(User user, Score score) {
        sessionUser = user;
        submittedScore = score;
    }

    public User getSessionUser() {
        return sessionUser;
    }

    protected static synchronized Score getSubmittedScore() {
        return submittedScore;
    }
}
