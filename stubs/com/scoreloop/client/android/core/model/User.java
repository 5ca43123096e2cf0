// Stand-in for the Scoreloop SDK's User (Scoreloop, a leaderboard service, is discontinued).
package com.scoreloop.client.android.core.model;

public class User {

    private final String displayName;
    private final String imageUrl;

    public User(String displayName, String imageUrl) {
        this.displayName = displayName;
        this.imageUrl = imageUrl;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
