// Stand-in for the Facebook SDK's Profile: the signed-in user's id and name.
package com.facebook;

public final class Profile {

    private static Profile currentProfile;

    private final String id;
    private final String name;

    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static Profile getCurrentProfile() {
        return currentProfile;
    }

    /**
     * Started trackers hear of it only when the id or name changes.
     */
    public static void setCurrentProfile(Profile profile) {
        Profile oldProfile = currentProfile;
        currentProfile = profile;
        boolean same = oldProfile == null ? profile == null
                : profile != null && oldProfile.id.equals(profile.id)
                  && (oldProfile.name == null ? profile.name == null : oldProfile.name.equals(profile.name));
        if (!same) {
            ProfileTracker.currentProfileChanged(oldProfile, profile);
        }
    }
}
