// Stand-in for the Facebook SDK's AccessToken: the signed-in user's token. It also holds what the
// stand-in Graph API answers for that user (name, email, picture URL, friends as "id:name").
package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class AccessToken {

    private static AccessToken currentAccessToken;

    final String userId;
    final String name;
    final String email;
    final String pictureUrl;
    final List<String> friends;
    private final Set<String> permissions;

    public AccessToken(Collection<String> permissions, String userId, String name, String email,
                       String pictureUrl, List<String> friends) {
        this.permissions = Collections.unmodifiableSet(new LinkedHashSet<String>(permissions));
        this.userId = userId;
        this.name = name;
        this.email = email;
        this.pictureUrl = pictureUrl;
        this.friends = friends;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    /**
     * Started trackers hear of every change.
     */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        AccessToken oldAccessToken = currentAccessToken;
        currentAccessToken = accessToken;
        if (oldAccessToken != accessToken) {
            AccessTokenTracker.currentAccessTokenChanged(oldAccessToken, accessToken);
        }
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    /**
     * Stand-in tokens do not expire; they end with logOut.
     */
    public boolean isExpired() {
        return false;
    }
}
