// Stands in for the game's realtime server (a Project Darkstar server running the Tambola/Bingo
// tables): the Darkstar simple protocol and the game's table messages, in memory, on a loopback port.
package standin;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game server the app's {@code RemoteGameServer} logs in to. Frames are a u16 length and a
 * payload whose first byte is the Darkstar opcode; every application text is gzipped UTF-8, a
 * prefix, "@@@" and a JSON object. The player id is the login name.
 *
 * A public JOIN seats the player at the gathering table of its type and bet, a private JOIN with no
 * channel opens a new table that first waits {@link #inviteSeconds} for friends, and a JOIN naming
 * a channel seats the player at that table. Players gather for {@link #countDownSeconds} (READY
 * moves), then one BEFORE_CALL move carries the whole call order; claims and chat are relayed to
 * the table. A round ends on a true FULL HOUSE (90 balls), when no bingos are left (75 balls) or
 * when its time is up; its players are then released and the table gathers again for whoever
 * joined meanwhile. One thread reads each connection; the table state is guarded by this object.
 */
public class GameServerStandIn {

    /** Seconds a table gathers players, from its first join to its BEFORE_CALL. */
    public int countDownSeconds = 10;
    /** Seconds a new private table waits for invited friends before it gathers. */
    public int inviteSeconds = 30;
    /** Milliseconds between two called numbers (sent as CALLOUT_PEROID). */
    public int calloutPeriodMillis = 5000;
    /** Milliseconds the calling pauses after a claim (sent as CALLOUT_DELAY). */
    public int calloutDelayMillis = 5000;

    private static final byte LOGIN_REQUEST = 0x10, LOGIN_SUCCESS = 0x11, SESSION_MESSAGE = 0x30,
        LOGOUT_REQUEST = 0x40, LOGOUT_SUCCESS = 0x41, CHANNEL_JOIN = 0x50, CHANNEL_MESSAGE = 0x52;
    private static final String T75 = "TAMBOLA_75", T90 = "TAMBOLA_90";
    private static final String INVITING = "INVITE", GATHERING = "READY", PLAYING = "BEFORE_CALL";
    private static final int BINGOS = 7;
    private static final int WAIT_TIME_FOR_MSGS = 15000;
    /** Milliseconds a round may run past its last number before it ends. */
    private static final int ROUND_SLACK = 10000;

    private final int port;
    private ServerSocket serverSocket;
    private ScheduledExecutorService timer;
    private final Set<Player> players = new HashSet<Player>();
    /** Every open table, by channel name. */
    private final Map<String, Table> tables = new HashMap<String, Table>();
    /** The gathering public table of each type and bet. */
    private final Map<String, Table> publicTables = new HashMap<String, Table>();
    private int tableCount;
    private int tokenCount;

    private class Player implements Runnable {
        final Socket socket;
        final DataOutputStream out;
        String id, name, image = "";
        double score, highestWorth;
        int level = 1, numTickets = 1;
        Table table;

        Player(Socket socket) throws IOException {
            this.socket = socket;
            out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        }

        public void run() {
            try {
                DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                while (true) {
                    byte[] frame = new byte[in.readUnsignedShort()];
                    in.readFully(frame);
                    try {
                        received(this, frame);
                    } catch (JSONException e) {
                        // a message that is not the JSON expected is ignored
                    }
                }
            } catch (IOException e) {
                // the connection is closed
            } finally {
                synchronized (GameServerStandIn.this) {
                    left(this);
                    players.remove(this);
                }
                close();
            }
        }

        synchronized void send(byte[] frame) {
            try {
                out.writeShort(frame.length);
                out.write(frame);
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
    }

    private static class Table {
        final BigInteger id;
        final String name, type, key;
        final List<Player> members = new ArrayList<Player>();
        /** The players dealt into the running round. */
        final List<Player> round = new ArrayList<Player>();
        final Set<String> rulesWon = new HashSet<String>();
        String state;
        int token, packetId, bingosLeft;
        /** When the invite window, the countdown or the round ends. */
        long phaseEnd;
        ScheduledFuture<?> task;

        Table(int count, String type, long bet) {
            id = BigInteger.valueOf(count);
            name = count + "_" + bet + type;
            this.type = type;
            key = type + bet;
        }
    }

    public GameServerStandIn(int port) {
        this.port = port;
    }

    /** Listens on 127.0.0.1 and returns the port. */
    public int start() throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        timer = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "GameServerStandIn timer");
            t.setDaemon(true);
            return t;
        });
        new Thread(this::accept, "GameServerStandIn").start();
        return serverSocket.getLocalPort();
    }

    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException e) {
        }
        timer.shutdownNow();
        synchronized (this) {
            for (Player p : players)
                p.close();
        }
    }

    private void accept() {
        try {
            while (true) {
                Socket socket = serverSocket.accept();
                Player p = new Player(socket);
                synchronized (this) {
                    players.add(p);
                }
                Thread reader = new Thread(p, "GameServerStandIn " + socket.getPort());
                reader.setDaemon(true);
                reader.start();
            }
        } catch (IOException e) {
            // stopped
        }
    }

    private void received(Player p, byte[] frame) throws IOException, JSONException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(frame, 1, frame.length - 1));
        switch (frame[0]) {
        case LOGIN_REQUEST:
            in.readByte(); // the protocol version
            p.id = in.readUTF();
            p.name = p.id;
            p.send(new byte[] { LOGIN_SUCCESS });
            break;
        case SESSION_MESSAGE:
            sessionMessage(p, gunzip(in.readAllBytes()));
            break;
        case CHANNEL_MESSAGE:
            byte[] channelId = new byte[in.readUnsignedShort()];
            in.readFully(channelId);
            channelMessage(p, new BigInteger(1, channelId), gunzip(in.readAllBytes()));
            break;
        case LOGOUT_REQUEST:
            synchronized (this) {
                left(p);
            }
            p.send(new byte[] { LOGOUT_SUCCESS });
            // the client closes the connection on LOGOUT_SUCCESS; the reader then ends
            p.socket.shutdownOutput();
            break;
        default:
            break;
        }
    }

    private synchronized void sessionMessage(Player p, String text) throws JSONException {
        int at = text.indexOf("@@@");
        if (at < 0)
            return;
        String op = text.substring(0, at);
        JSONObject json = new JSONObject(text.substring(at + 3));
        if (op.equals("OP_SYNC_TIME"))
            p.send(sessionFrame(obj("op", "OP_SYNC_TIME", "status", 0, "server_time", System.currentTimeMillis())));
        else if (op.equals("JOIN"))
            join(p, json);
    }

    private void join(Player p, JSONObject json) {
        left(p);
        String type = T75.equals(json.optString("type")) ? T75 : T90;
        long bet = json.optLong("BET");
        String channel = json.optString("channel");
        Table t;
        if (channel.length() > 0) {
            t = tables.get(channel);
            if (t == null) {
                p.send(sessionFrame(obj("op", "JOIN", "status", 1, "msg", "THIS TABLE IS CLOSED.")));
                return;
            }
        } else if (json.optBoolean("invited")) {
            t = newTable(type, bet);
            t.state = INVITING;
            t.phaseEnd = System.currentTimeMillis() + inviteSeconds * 1000L;
            final Table invited = t;
            schedule(t, () -> {
                gather(invited);
                broadcast(invited, move(invited, GATHERING, countDown(invited)));
            });
        } else {
            t = publicTables.get(type + bet);
            if (t == null) {
                t = newTable(type, bet);
                publicTables.put(t.key, t);
                gather(t);
            }
        }
        p.name = json.optString("NAME", p.id);
        p.image = json.optString("IM", "");
        p.highestWorth = json.optDouble("HIGHESTWORTH", 0);
        p.table = t;
        t.members.add(p);
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        try {
            DataOutputStream out = new DataOutputStream(frame);
            out.writeByte(CHANNEL_JOIN);
            out.writeUTF(t.name);
            out.write(t.id.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        p.send(frame.toByteArray());
        if (t.state == PLAYING) {
            // seated for the next round
            JSONObject table = obj("COUNT_DOWN", secondsUntil(t.phaseEnd) + countDownSeconds, "type", t.type);
            p.send(channelFrame(t, "OP_MOVE_SERVER", move(t, GATHERING, table)));
        } else {
            broadcast(t, move(t, t.state, countDown(t)));
        }
    }

    private Table newTable(String type, long bet) {
        Table t = new Table(++tableCount, type, bet);
        t.token = ++tokenCount;
        tables.put(t.name, t);
        return t;
    }

    /** Starts the countdown to the table's next round. */
    private void gather(final Table t) {
        t.state = GATHERING;
        t.phaseEnd = System.currentTimeMillis() + countDownSeconds * 1000L;
        schedule(t, () -> startRound(t));
    }

    private void startRound(final Table t) {
        publicTables.remove(t.key, t);
        t.state = PLAYING;
        t.round.addAll(t.members);
        t.rulesWon.clear();
        t.bingosLeft = BINGOS;
        int balls = t.type.equals(T75) ? 75 : 90;
        List<Integer> chips = new ArrayList<Integer>();
        for (int i = 1; i <= balls; i++)
            chips.add(i);
        Collections.shuffle(chips);
        JSONObject table = obj("CALLEDOUT_CHIPS", new JSONArray(chips), "CALLOUT_PEROID", calloutPeriodMillis,
            "CALLOUT_DELAY", calloutDelayMillis, "COUNT_DOWN", 0, "type", t.type);
        if (t.type.equals(T75))
            put(table, "BINGOS_LEFT", t.bingosLeft);
        broadcast(t, move(t, PLAYING, table));
        // the first number at once, the second after 1.5 s, then one a period
        t.phaseEnd = System.currentTimeMillis() + 1500 + (balls - 2) * (long) calloutPeriodMillis + ROUND_SLACK;
        schedule(t, () -> roundTimer(t));
    }

    private void roundTimer(final Table t) {
        if (System.currentTimeMillis() < t.phaseEnd)
            schedule(t, () -> roundTimer(t)); // claims made the round longer
        else
            endRound(t);
    }

    /** Releases the round's players (they log out by themselves) and gathers whoever is left. */
    private void endRound(Table t) {
        for (Player p : t.round) {
            if (p.table == t)
                p.table = null;
        }
        t.members.removeAll(t.round);
        t.round.clear();
        t.token = ++tokenCount;
        t.packetId = 0;
        if (t.members.isEmpty()) {
            close(t);
        } else {
            gather(t);
            broadcast(t, move(t, GATHERING, countDown(t)));
        }
    }

    private void close(Table t) {
        if (t.task != null)
            t.task.cancel(false);
        tables.remove(t.name);
        publicTables.remove(t.key, t);
    }

    private void left(Player p) {
        Table t = p.table;
        if (t == null)
            return;
        p.table = null;
        t.members.remove(p);
        t.round.remove(p);
        if (t.members.isEmpty())
            close(t);
        else if (t.state != PLAYING)
            broadcast(t, move(t, t.state, countDown(t)));
    }

    private synchronized void channelMessage(Player p, BigInteger channelId, String text) throws JSONException {
        Table t = p.table;
        int at = text.indexOf("@@@");
        if (t == null || !t.id.equals(channelId) || at < 0)
            return;
        String prefix = text.substring(0, at);
        JSONObject json = new JSONObject(text.substring(at + 3));
        if (prefix.equals("OP_MOVE_CLIENT") && json.optString("OP_ACTION").equals(GATHERING)) {
            p.score = json.optDouble("SCORE", p.score);
            p.highestWorth = json.optDouble("HIGHESTWORTH", p.highestWorth);
            p.level = json.optInt("LEVEL", p.level);
            p.numTickets = json.optInt("NUM_TICKETS", p.numTickets);
        } else if (prefix.equals("TAMBOLA_OP_MOVE_CLIENT")) {
            claim(p, t, json);
        } else if (prefix.equals("OP_CHAT_CLIENT")) {
            broadcast(t, "OP_CHAT_SERVER", obj("OP_CHAT_SENDER", json.optString("OP_CHAT_SENDER", p.id),
                "OP_CHAT_MESSAGE", json.optString("OP_CHAT_MESSAGE")));
        }
    }

    private void claim(Player p, Table t, JSONObject json) {
        if (t.state != PLAYING || !t.round.contains(p))
            return;
        boolean valid = Boolean.parseBoolean(json.optString("OP_CLAIM_STATUS"));
        boolean last = false;
        if (t.type.equals(T75)) {
            if (valid)
                t.bingosLeft--;
            last = t.bingosLeft <= 0;
            put(json, "OP_TAMBOLA_BINGOS_LEFT", Math.max(t.bingosLeft, 0));
        } else if (valid) {
            String rule = json.optString("OP_TAMBOLA_RULE");
            if (!t.rulesWon.add(rule))
                return; // only the first true claim of a rule counts
            last = rule.equals("FULL HOUSE");
        }
        if (valid)
            t.phaseEnd += calloutDelayMillis;
        broadcast(t, "TAMBOLA_OP_MOVE_SERVER", json);
        if (last)
            endRound(t);
    }

    /** An OP_MOVE_SERVER move for every member of the table. */
    private JSONObject move(Table t, String action, JSONObject table) {
        JSONArray playing = new JSONArray();
        JSONArray players = new JSONArray();
        for (Player m : t.members) {
            playing.put(m.id);
            players.put(obj(m.id, obj("NAME", m.name, "IM", m.image, "SCORE", m.score,
                "HIGHESTWORTH", m.highestWorth, "LEVEL", m.level, "NUM_TICKETS", m.numTickets)));
        }
        JSONObject poker = obj("players", players, "table", table, "WAIT_TIME_FOR_MSGS", WAIT_TIME_FOR_MSGS);
        return obj("OP_TOKEN", t.token, "OP_PACKETID", ++t.packetId, "OP_PLAYING", playing,
            "OP_LAST_MOVE", obj("OP_ACTION", action, "OP_GAME_STATE_DATA", obj("poker", poker)));
    }

    private JSONObject countDown(Table t) {
        return obj("COUNT_DOWN", secondsUntil(t.phaseEnd), "type", t.type);
    }

    private static int secondsUntil(long time) {
        return (int) Math.max(0, (time - System.currentTimeMillis() + 999) / 1000);
    }

    /** Runs the task under this object's lock when the table's current phase ends. */
    private void schedule(Table t, Runnable task) {
        if (t.task != null)
            t.task.cancel(false);
        t.task = timer.schedule(() -> {
            synchronized (GameServerStandIn.this) {
                if (tables.get(t.name) == t)
                    task.run();
            }
        }, Math.max(0, t.phaseEnd - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
    }

    private void broadcast(Table t, JSONObject move) {
        broadcast(t, "OP_MOVE_SERVER", move);
    }

    private void broadcast(Table t, String prefix, JSONObject json) {
        byte[] frame = channelFrame(t, prefix, json);
        for (Player m : t.members)
            m.send(frame);
    }

    private static byte[] channelFrame(Table t, String prefix, JSONObject json) {
        byte[] id = t.id.toByteArray();
        byte[] payload = gzip(prefix + "@@@" + json);
        byte[] frame = new byte[3 + id.length + payload.length];
        frame[0] = CHANNEL_MESSAGE;
        frame[1] = (byte) (id.length >> 8);
        frame[2] = (byte) id.length;
        System.arraycopy(id, 0, frame, 3, id.length);
        System.arraycopy(payload, 0, frame, 3 + id.length, payload.length);
        return frame;
    }

    private static byte[] sessionFrame(JSONObject json) {
        byte[] payload = gzip(json.toString());
        byte[] frame = new byte[1 + payload.length];
        frame[0] = SESSION_MESSAGE;
        System.arraycopy(payload, 0, frame, 1, payload.length);
        return frame;
    }

    private static byte[] gzip(String text) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    private static String gunzip(byte[] data) throws IOException {
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static JSONObject obj(Object... keysAndValues) {
        JSONObject json = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2)
            put(json, (String) keysAndValues[i], keysAndValues[i + 1]);
        return json;
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
