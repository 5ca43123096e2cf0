package com.zalveren.tambola.android;

import com.zalveren.tambola.android.user.AccountManager;
import com.zalveren.tambola.android.user.AccountUser;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Test support for the friends, share and notification tests: requests to the stand-in backend
 * as another player's device makes them, and this device's account.
 */
final class Backend {
    private Backend() {
    }

    /** Answer of gameserver_bingo to the given "action=..." query. */
    static String get(String query) {
        try {
            URL url = new URL(StandInServers.start() + "/gameserver_bingo?websocket=1&" + query);
            try (InputStream in = url.openStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new IllegalStateException(query, e);
        }
    }

    /** A new guest account on a device with the given udid; its ActResp. */
    static JSONObject guest(String udid) throws Exception {
        return new JSONObject(get("action=create_guest&udid=" + udid)).getJSONObject("ActResp");
    }

    /** A new guest account on another device; its rds id. */
    static String otherPlayer() throws Exception {
        return guest(UUID.randomUUID().toString().replace("-", "")).getString("rds_id");
    }

    /** This device signed in with a new guest account (as a finished guest sign-in leaves it). */
    static AccountUser signIn() throws Exception {
        String answer = get("action=create_guest&udid=" + UUID.randomUUID().toString().replace("-", ""));
        AccountUser user = AccountManager.parseAccountResponse(answer);
        GameApplication.getInstance().getGameData().setUser(user);
        return user;
    }

    /** a asks b to be friends and b accepts. */
    static void befriend(String a, String b) {
        get("action=add_pkr_friend&req_sender=" + a + "&req_recv=" + b);
        get("action=add_pkr_friend&req_sender=" + b + "&req_recv=" + a);
    }

    /** The rds ids in the friends list of a player, as the backend answers it. */
    static String friendsOf(String rdsId) {
        return get("action=get_pkr_friends&rdsid=" + rdsId);
    }
}
