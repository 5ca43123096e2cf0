// Stand-in for the Facebook SDK's ProfileTracker: tracks from its construction until stopTracking.
package com.facebook;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Trackers are called directly on the thread that sets the profile, not through the SDK's local
 * broadcast.
 */
public abstract class ProfileTracker {

    private static final CopyOnWriteArrayList<ProfileTracker> tracking =
            new CopyOnWriteArrayList<ProfileTracker>();

    public ProfileTracker() {
        startTracking();
    }

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void startTracking() {
        tracking.addIfAbsent(this);
    }

    public void stopTracking() {
        tracking.remove(this);
    }

    static void currentProfileChanged(Profile oldProfile, Profile currentProfile) {
        for (ProfileTracker tracker : tracking) {
            tracker.onCurrentProfileChanged(oldProfile, currentProfile);
        }
    }
}
