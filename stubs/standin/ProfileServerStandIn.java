// Stand-in for the game's profile server (the HTTP backend: accounts, friends, rooms, notifications, remote
// config, coupons, purchase check, sound pack, pictures, crash reports), and for Twitter's OAuth sign-in and
// status update. Plain, in memory, on a loopback port; the app reaches it through the mw.server setting.
// Requests and answers: notes/http.md section 2.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answers every request from one handler on a loopback HttpServer run by a cached thread pool,
 * merging the raw query and the posted form body into one parameter map in which the query's value
 * wins on a repeated key. Fixed paths return generated files (a zip of silent MP3 clips, 64-pixel
 * PNGs coloured by a hash of the path), OAuth-style token strings, a status echo and a JSON
 * config, while /gameserver_bingo actions run under this object's lock against accounts held in
 * memory and looked up by rdsid, udid or fbid. A null answer becomes 404, an Integer answer
 * becomes that HTTP status, and any exception becomes 500 with the exception's text as the body.
 */
public class ProfileServerStandIn {

    /** A table registered by add_table counts as online for this long. */
    static final long TABLE_TTL_MILLIS = 10 * 60 * 1000L;
    /** A player whose app sent update_timestamp counts as online for this long. */
    static final long SEEN_TTL_MILLIS = 10 * 60 * 1000L;
    static final long[] ROOM_PRICES = {100, 250, 500, 1000, 2500, 5000};
    static final String APP_PACKAGE = "com.zalveren.tambola.android";

    static class Account {
        String id, fbid = "", displayName, emailid = "", imgurl = "", rdsId, regid = "", channel = "";
        long channelTime, score, scoreTimestamp, seen;
        final Set<String> friends = new LinkedHashSet<>();
        final Set<String> requestsFrom = new LinkedHashSet<>();
    }

    private final int port;
    private final String gameServerHostPort;
    private HttpServer server;
    private ExecutorService executor;

    private final Map<String, Account> byRdsId = new LinkedHashMap<>();
    private final Map<String, Account> guestByUdid = new HashMap<>();
    private final Map<String, Account> byFbid = new HashMap<>();
    private final Set<String> couponCodes = new HashSet<>();
    private final Set<String> usedCoupons = new HashSet<>();
    private final Map<String, JSONObject> push = new HashMap<>();
    private int accounts;
    private long lastStamp;
    private byte[] soundPack;

    /** send_notification requests (the query as sent) and crash reports (query and body), kept in order. */
    public final List<String> notifications = Collections.synchronizedList(new ArrayList<String>());
    public final List<String> crashReports = Collections.synchronizedList(new ArrayList<String>());
    /** Statuses posted to Twitter, in order. */
    public final List<String> statuses = Collections.synchronizedList(new ArrayList<String>());

    public ProfileServerStandIn(int port, String gameServerHostPort) {
        this.port = port;
        this.gameServerHostPort = gameServerHostPort;
    }

    public int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) server.stop(0);
        if (executor != null) executor.shutdownNow();
    }

    /** The remote config's cfg.push entry for a player: the balance becomes cash once per new ver. */
    public synchronized void setPush(String rdsId, int ver, double cash) throws Exception {
        push.put(rdsId, new JSONObject().put("ver", ver).put("cash", cash));
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "text/plain; charset=utf-8";
        byte[] body;
        try {
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery();
            String posted = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> p = params(query + "&" + posted);
            String action = p.getOrDefault("action", "");
            Object answer;
            if (path.equals("/im/finalsounds_bingo.zip")) {
                answer = soundPack();
                type = "application/zip";
            } else if (path.startsWith("/im/") || path.endsWith(".png") || path.endsWith(".jpg")) {
                answer = picture(path);
                type = "image/png";
            } else if (path.equals("/oauth/request_token") || path.equals("/oauth/access_token")) {
                // a new token and secret each time; a request token confirms the callback (OAuth 1.0a)
                answer = "oauth_token=" + UUID.randomUUID() + "&oauth_token_secret=" + UUID.randomUUID()
                        + (path.endsWith("request_token") ? "&oauth_callback_confirmed=true" : "");
                // Tokens are issued without checking any OAuth signature or verifier, unlike
                // Twitter, which rejects unsigned requests. Twitter's access_token answer also
                // carries user_id and screen_name, which this one leaves out.
                type = "application/x-www-form-urlencoded";
            } else if (path.equals("/oauth/authorize")) {
                // Twitter's authorize page signs the user in and redirects to the callback with an
                // oauth_verifier. Here a fixed page is returned and there is never a redirect.
                answer = "<html><body>Sign in to Twitter to post.</body></html>";
                type = "text/html; charset=utf-8";
            } else if (path.equals("/statuses/update.xml")) {
                String text = p.getOrDefault("status", "");
                statuses.add(text);
                // Every status is accepted and recorded, with no length or duplicate check, unlike
                // Twitter, which refuses both. The answer holds only the text element, whereas
                // Twitter's status carries an id, a creation time and the user as well.
                answer = "<status><text>" + text.replace("&", "&amp;").replace("<", "&lt;") + "</text></status>";
                type = "application/xml; charset=utf-8";
            } else if (path.equals("/config")) {
                answer = config().toString();
            } else if (path.equals("/vfy")) {
                answer = "invalid"; // the purchase check stays in force: the expected hash is never answered
            } else if (path.equals("/gameserver_bj") && action.equals("get_new_update")) {
                String host = ex.getRequestHeaders().getFirst("Host");
                answer = new JSONObject().put("imurl", "http://" + (host != null ? host : "127.0.0.1:" + port)
                        + "/im/new_update.png").put("text", "A new version is out. Update now and collect a bonus!")
                        .put("package", APP_PACKAGE).toString();
            } else if (path.equals("/gameserver") && action.equals("stack_trace")) {
                crashReports.add(query + (posted.isEmpty() ? "" : "\n" + posted));
                answer = "ok";
            } else if (path.equals("/gameserver_bingo")) {
                synchronized (this) {
                    answer = action(action, p, query);
                }
            } else {
                answer = null;
            }
            if (answer == null) {
                status = 404;
                answer = "not found";
            } else if (answer instanceof Integer) {
                status = (Integer) answer;
                answer = status == 404 ? "not found" : "bad request";
            }
            body = answer instanceof byte[] ? (byte[]) answer : answer.toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            status = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Answers a /gameserver_bingo action: a String or JSON body, or an Integer HTTP status for an error. */
    private Object action(String action, Map<String, String> p, String query) throws Exception {
        for (String key : new String[] {"udid", "my"}) {
            String v = p.getOrDefault(key, "");
            if (v.length() >= 7) couponCodes.add(v.substring(0, 7).toLowerCase());
        }
        Account a = byRdsId.get(p.getOrDefault("rdsid", ""));
        switch (action) {
            case "create_guest": {
                String udid = p.getOrDefault("udid", "");
                if (udid.isEmpty()) return 400;
                Account g = guestByUdid.get(udid);
                if (g == null) {
                    g = newAccount("Guest");
                    guestByUdid.put(udid, g);
                }
                return accountAnswer(g);
            }
            case "create_fb": {
                String fbid = p.getOrDefault("fbid", "");
                if (fbid.isEmpty()) return 400;
                Account f = byFbid.get(fbid);
                if (f == null) {
                    f = newAccount("Player");
                    f.fbid = fbid;
                    f.displayName = p.getOrDefault("fbname", "").isEmpty() ? f.id : p.get("fbname");
                    f.imgurl = p.getOrDefault("imgurl", "");
                    byFbid.put(fbid, f);
                }
                return accountAnswer(f);
            }
            case "get_bingo_tournaments":
                return tournaments(false);
            case "get_tambola_tournaments":
                return tournaments(true);
            case "coup": {
                String my = p.getOrDefault("my", "").toLowerCase(), fr = p.getOrDefault("fr", "").trim().toLowerCase();
                if (!couponCodes.contains(fr) || fr.equals(my)) return "1";
                return usedCoupons.add(my + "|" + fr) ? "0" : "2";
            }
            case "add_pkr_friend": {
                Account s = byRdsId.get(p.getOrDefault("req_sender", "")), r = byRdsId.get(p.getOrDefault("req_recv", ""));
                if (s == null || r == null) return 404;
                if (s == r) return 400;
                if (s.requestsFrom.remove(r.rdsId)) {
                    s.friends.add(r.rdsId);
                    r.friends.add(s.rdsId);
                } else if (!s.friends.contains(r.rdsId)) {
                    r.requestsFrom.add(s.rdsId);
                }
                return "ok";
            }
            case "add_fb_friends": {
                Account s = byRdsId.get(p.getOrDefault("req_sender", ""));
                if (s == null) return 404;
                JSONArray ids = new JSONObject(p.getOrDefault("fbids", "")).getJSONArray("fbids");
                for (int i = 0; i < ids.length(); i++) {
                    Account f = byFbid.get(ids.getString(i));
                    if (f != null && f != s) {
                        s.friends.add(f.rdsId);
                        f.friends.add(s.rdsId);
                        s.requestsFrom.remove(f.rdsId);
                        f.requestsFrom.remove(s.rdsId);
                    }
                }
                return "ok";
            }
            case "send_notification":
                notifications.add(query);
                return "ok";
        }
        // the remaining actions are about the account named by rdsid
        if (a == null) return null;
        switch (action) {
            case "update_user":
                a.id = keep(a.id, p.get("uid"));
                if (p.containsKey("displayname")) a.displayName = p.get("displayname"); // as sent: a cleared value stays cleared
                if (p.containsKey("emailid")) a.emailid = p.get("emailid");
                a.imgurl = keep(a.imgurl, p.get("imgurl"));
                a.regid = keep(a.regid, p.get("regid"));
                if (!p.getOrDefault("fbid", "").isEmpty()) {
                    byFbid.remove(a.fbid);
                    a.fbid = p.get("fbid");
                    byFbid.put(a.fbid, a);
                }
                return accountAnswer(a);
            case "sync_account": {
                if (a.scoreTimestamp == 0) {
                    a.score = (long) Double.parseDouble(p.getOrDefault("score", "0"));
                    a.scoreTimestamp = stamp();
                }
                JSONObject answer = accountAnswer(a);
                answer.getJSONObject("ActResp").put("score", a.score).put("score_timestamp", a.scoreTimestamp);
                return answer;
            }
            case "update_score":
                a.score = (long) Double.parseDouble(p.getOrDefault("score", "0"));
                a.scoreTimestamp = stamp();
                return new JSONObject().put("timestamp", a.scoreTimestamp);
            case "update_timestamp":
                a.seen = System.currentTimeMillis();
                return "ok";
            case "save_gcm_regid":
                a.regid = p.getOrDefault("regid", "");
                return "ok";
            case "add_table":
                if (p.getOrDefault("channel", "").isEmpty()) return 400;
                a.channel = p.get("channel");
                a.channelTime = System.currentTimeMillis();
                return "ok";
            case "get_pkr_friends":
                return rows(a.friends, false);
            case "get_table_online_friends":
                return rows(a.friends, true);
            case "get_pkr_friend_requests":
                return rows(a.requestsFrom, false);
        }
        return null;
    }

    // ---------------------------------------------------------------- accounts and friends

    private Account newAccount(String prefix) {
        Account a = new Account();
        int n = ++accounts;
        a.id = prefix + n;
        a.displayName = a.id;
        // letters only: the app strips trailing digits from in-game ids to get the rdsId back
        StringBuilder letters = new StringBuilder();
        for (int k = n; k > 0; k = (k - 1) / 26) letters.insert(0, (char) ('a' + (k - 1) % 26));
        a.rdsId = "rds" + letters;
        byRdsId.put(a.rdsId, a);
        return a;
    }

    private JSONObject accountAnswer(Account a) throws Exception {
        String server = new JSONObject().put("name", gameServerHostPort).put("status", "0").put("msg", "").toString();
        return new JSONObject().put("ActResp", new JSONObject().put("id", a.id).put("fbid", a.fbid)
                .put("displayName", a.displayName).put("emailid", a.emailid).put("imgurl", a.imgurl)
                .put("rds_id", a.rdsId).put("server", server).put("chat_server", gameServerHostPort));
    }

    /** Friends; online only: those at a table (with its channel) and those seen lately (with no channel). */
    private JSONObject rows(Set<String> rdsIds, boolean onlineOnly) throws Exception {
        JSONArray data = new JSONArray();
        for (String id : rdsIds) {
            Account f = byRdsId.get(id);
            boolean table = hasTable(f);
            if (onlineOnly && !table && System.currentTimeMillis() - f.seen >= SEEN_TTL_MILLIS) continue;
            JSONObject row = new JSONObject().put("rds_id", f.rdsId).put("name", f.displayName).put("pic_square", f.imgurl);
            if (onlineOnly) row.put("channel", table ? f.channel : "");
            data.put(row);
        }
        return new JSONObject().put("data", data);
    }

    private static boolean hasTable(Account a) {
        return !a.channel.isEmpty() && System.currentTimeMillis() - a.channelTime < TABLE_TTL_MILLIS;
    }

    private static String keep(String old, String sent) {
        return sent == null || sent.isEmpty() ? old : sent;
    }

    private long stamp() {
        lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
        return lastStamp;
    }

    // ---------------------------------------------------------------- rooms and config

    private JSONObject tournaments(boolean ninety) throws Exception {
        JSONArray list = new JSONArray();
        String game = ninety ? "90" : "75";
        for (int i = 0; i < ROOM_PRICES.length; i++) {
            long price = ROOM_PRICES[i];
            int online = 0;
            for (Account a : byRdsId.values()) {
                if (hasTable(a) && a.channel.endsWith("_" + price + "TAMBOLA_" + game)) online++;
            }
            JSONObject room = new JSONObject().put("tournament_name", (ninety ? "Tambola " : "Bingo ") + price)
                    .put("ticket_price", price).put("online_players", online).put("tournament_image", Math.min(i, 3))
                    .put("prize", price * (ninety ? 20 : 25));
            if (ninety) {
                room.put("earlyfive", price * 3).put("fourcorners", price * 3).put("topline", price * 4)
                        .put("middleline", price * 4).put("bottomline", price * 4);
            }
            list.put(room);
        }
        return new JSONObject().put("tournaments", list);
    }

    private synchronized JSONObject config() throws Exception {
        JSONArray best = new JSONArray().put(chips("chips_250000", 250000, true, "250K", 2.0));
        JSONArray unbest = new JSONArray().put(chips("chips_10000", 10000, false, "10K", 1))
                .put(chips("chips_50000", 50000, false, "50K", 1)).put(chips("chips_100000", 100000, false, "100K", 1));
        JSONObject inapp = new JSONObject().put("chips", new JSONObject().put("best", best).put("unbest", unbest))
                .put("maxfollowthru", "chips_250000").put("showbestpopups", true);
        JSONObject cfg = new JSONObject().put("multi", 1).put("push", new JSONObject(push))
                .put("interstitialo", "Y").put("a_time", 120000).put("b_time", 30000).put("c_time", 60000)
                .put("inapp", inapp).put("download_ad_cfg", "0:3,1,0");
        return new JSONObject().put("cfg", cfg);
    }

    private static JSONObject chips(String sku, long chips, boolean best, String abbr, double multiple) throws Exception {
        String title = String.format("%,d Chips", chips);
        return new JSONObject().put("id", sku).put("chips", chips).put("consumable", true).put("bestmarker", best)
                .put("abbr", abbr).put("title", title).put("short_desc", title).put("realprice_multiple", multiple);
    }

    // ---------------------------------------------------------------- files

    /** The number voices, under the paths AndroidSpecific reads after DownloadManager unzips the pack. */
    private synchronized byte[] soundPack() throws IOException {
        if (soundPack == null) {
            // a silent MPEG-1 layer III clip: ten mono frames of 32 kbit/s at 32 kHz (144 bytes each)
            byte[] clip = new byte[1440];
            for (int f = 0; f < 10; f++) {
                clip[f * 144] = (byte) 0xFF;
                clip[f * 144 + 1] = (byte) 0xFB;
                clip[f * 144 + 2] = (byte) 0x18;
                clip[f * 144 + 3] = (byte) 0xC0;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                String[][] sets = {{"male_90/", "number_", "90"}, {"female_90/", "number_female_", "90"},
                        {"male_75/", "bingo_number_", "75"}, {"female_75/", "bingo_number_female_", "75"}};
                for (String[] set : sets) {
                    zip.putNextEntry(new ZipEntry(set[0])); // the unzip makes folders only from folder entries
                    zip.closeEntry();
                    for (int n = 1; n <= Integer.parseInt(set[2]); n++) {
                        zip.putNextEntry(new ZipEntry(set[0] + set[1] + n + ".mp3"));
                        zip.write(clip);
                        zip.closeEntry();
                    }
                }
            }
            soundPack = bytes.toByteArray();
        }
        return soundPack;
    }

    /** A small picture whose colour follows its path. */
    private static byte[] picture(String path) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(path.hashCode() & 0xFFFFFF));
        g.fillRect(0, 0, 64, 64);
        g.setColor(Color.WHITE);
        g.fillOval(16, 8, 32, 32);
        g.fillRect(12, 44, 40, 20);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static Map<String, String> params(String query) {
        Map<String, String> p = new HashMap<>();
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                p.putIfAbsent(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (Exception e) {
                p.putIfAbsent(key, value);
            }
        }
        return p;
    }
}
