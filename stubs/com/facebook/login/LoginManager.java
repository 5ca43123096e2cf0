// Stand-in for the Facebook SDK's LoginManager: signs in, without network, the one user named by
// setStandInUser or else by the system properties fb.user ("id|name|email|pictureUrl") and
// fb.friends ("id:name,id:name"); with neither, sign-in ends in onCancel.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class LoginManager {

    private static LoginManager instance;

    private static String[] standInUser;
    private static List<String> standInFriends;

    private FacebookCallback<LoginResult> callback;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * The user the next sign-ins give, friends as "id:name". A null id forgets it, so fb.user
     * applies again.
     */
    public static void setStandInUser(String id, String name, String email, String pictureUrl, String... friends) {
        standInUser = id == null ? null : new String[] {id, name, email, pictureUrl};
        standInFriends = new ArrayList<String>(Arrays.asList(friends));
    }

    /**
     * The callback registered last gets the sign-in results.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * On the main looper: the token (granting the permissions asked for), then onSuccess, then the
     * profile.
     */
    public void logInWithReadPermissions(Activity activity, final Collection<String> permissions) {
        final String[] user;
        final List<String> friends;
        if (standInUser != null) {
            user = standInUser;
            friends = standInFriends;
        } else {
            user = userSetting();
            friends = new ArrayList<String>();
            String friendsSetting = System.getProperty("fb.friends");
            if (friendsSetting != null && friendsSetting.length() > 0) {
                friends.addAll(Arrays.asList(friendsSetting.split(",")));
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (user == null) {
                    if (callback != null) {
                        callback.onCancel();
                    }
                    return;
                }
                AccessToken.setCurrentAccessToken(new AccessToken(permissions, user[0], user[1], user[2], user[3], friends));
                if (callback != null) {
                    callback.onSuccess(new LoginResult());
                }
                Profile.setCurrentProfile(new Profile(user[0], user[1]));
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    /**
     * fb.user split into id, name, email and picture URL; empty parts are null. Null without an id.
     */
    private static String[] userSetting() {
        String setting = System.getProperty("fb.user");
        if (setting == null) {
            return null;
        }
        String[] parts = setting.split("\\|", -1);
        String[] user = new String[4];
        for (int i = 0; i < user.length && i < parts.length; i++) {
            user[i] = parts[i].length() > 0 ? parts[i] : null;
        }
        return user[0] == null ? null : user;
    }
}
