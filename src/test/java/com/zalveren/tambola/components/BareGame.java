package com.zalveren.tambola.components;

import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GLCommon;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.mw.libgdxgeneral.PlatFormSpecific;
import com.zalveren.tambola.AllAnimations;
import com.zalveren.tambola.Assets;
import com.zalveren.tambola.GameParams;
import com.zalveren.tambola.MultiplayerGameStateUpdater;
import com.zalveren.tambola.PlayingScreen;
import com.zalveren.tambola.PokerGame;
import com.zalveren.tambola.TableCell;
import com.zalveren.tambola.TicketCell;
import com.zalveren.tambola.server.ChannelCommunicator;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BooleanSupplier;

/**
 * Test support: the game's objects without the constructors that need OpenGL (fonts, textures,
 * stage), as notes/libgdx.md §5 suggests. Objects are allocated without running their
 * constructors and given the fields their logic reads, as the constructors would set them.
 */
public final class BareGame {
    /** What Gdx.app.postRunnable queued: the render thread's work for its next frame. */
    private static final Queue<Runnable> posted = new ConcurrentLinkedQueue<Runnable>();

    /** An object of the class whose constructors did not run: every field zero, false or null. */
    public static <T> T bare(Class<T> type) {
        try {
            Field unsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
            unsafe.setAccessible(true);
            return type.cast(((sun.misc.Unsafe) unsafe.get(null)).allocateInstance(type));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sets a field the test cannot reach (private or final), declared by the class or a superclass. */
    public static void set(Object target, String name, Object value) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass())
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                f.set(target, value);
                return;
            } catch (ReflectiveOperationException e) {
                // declared further up
            }
        throw new IllegalArgumentException(name);
    }

    /** A ticket cell as constructCells leaves it (blank, 0), without the label it would draw. */
    public static class BareCell extends TicketCell {
        private BareCell() { // never runs
            super(null, null, 0, 0, null, 0);
        }

        @Override public void setLabelText() { }

        @Override public boolean addListener(EventListener listener) { return true; }
    }

    /** A number board as fillTable leaves it: cell i holds number i+1, nothing called yet. */
    public static <T extends TambolaTable> T board(Class<T> type, int numbers) {
        T board = bare(type);
        board.total_numbers = numbers;
        board.cells = new com.zalveren.tambola.Cell[numbers];
        for (int i = 0; i < numbers; i++) {
            board.cells[i] = bare(TableCell.class);
            board.cells[i].number_text = i + 1;
        }
        return board;
    }

    /** A 90- or 75-ball ticket as its constructor leaves it for populateTicket, or with these numbers. */
    public static <T extends Ticket> T ticket(Class<T> type, TambolaTable board, int[][] numbers) {
        T t = bare(type);
        boolean ninety = type == Tambola90Ticket.class;
        t.no_of_rows = ninety ? 3 : 5;
        t.no_of_columns = ninety ? 9 : 5;
        t.period = ninety ? 10 : 15;
        if (ninety)
            set(t, "lineCount", new int[3]);
        t.table = board;
        t.gameTable = bare(GameTable.class);
        t.usedNumbers = new int[board.total_numbers];
        t.ticket = new TicketCell[t.no_of_rows][t.no_of_columns];
        for (int i = 0; i < t.no_of_rows; i++)
            for (int j = 0; j < t.no_of_columns; j++) {
                t.ticket[i][j] = bare(BareCell.class);
                t.ticket[i][j].number_text = numbers == null ? 0 : numbers[i][j];
            }
        return t;
    }

    /** The chat panel: keeps the lines it is given. */
    public static class ChatLog extends ChatTable {
        List<String> lines;

        private ChatLog() { // never runs
            super(null);
        }

        @Override public void addChat(boolean light, boolean mine, String username, String text) { lines.add(text); }
    }

    /** Gdx.app (its postRunnable queues onto {@link #posted}), Gdx.gl, the tween manager; sound off. */
    public static void install() {
        posted.clear();
        Gdx.app = stub(Application.class, (proxy, m, args) -> {
            if (m.getName().equals("postRunnable"))
                posted.add((Runnable) args[0]);
            return null;
        });
        Gdx.gl = stub(GLCommon.class);
        PlayingScreen.manager = new TweenManager();
        PlayingScreen.gameState = -1;
        PlayingScreen.stateTime = 0;
        Assets.sfx = false;
        Assets.activityPaused = false;
    }

    public static void uninstall() {
        Gdx.app = null;
        Gdx.gl = null;
        PlayingScreen.manager = null;
    }

    /**
     * A 90-ball game screen as PlayingScreen's constructor leaves it, without stage and widgets: the
     * game, the chip timer's callback, the table with the local player (no tickets), the number
     * board, the chat panel, the updater and the ChannelCommunicator (which makes itself the game
     * server's callback, sends the time sync and posts the JOIN).
     */
    public static PlayingScreen screen(GameParams params) {
        PlayingScreen s = bare(PlayingScreen.class);
        s.game = new PokerGame(params, stub(PlatFormSpecific.class));
        s.winners = new HashMap<String, String>();
        s.chipTimerCallback = (event, tween) -> s.playChip(); // as its field initialiser: the next call
        s.anims = new AllAnimations(s) { };
        GameTable table = bare(GameTable.class);
        table.screen = s;
        table.type = TambolaGameType.TAMBOLA_90;
        table.ctable = board(Tambola90Table.class, 90);
        table.chatTable = bare(ChatLog.class);
        ((ChatLog) table.chatTable).lines = new ArrayList<String>();
        Player me = bare(Player.class);
        me.player_rds_id = params.pinfo.rdsid;
        me.tickets = table.tickets = new ArrayList<Ticket>();
        set(table, "players", new ArrayList<Player>(List.of(me)));
        s.pokerTable = table;
        s.stateUpdater = new MultiplayerGameStateUpdater(s);
        s.communicator = new ChannelCommunicator(s, s.stateUpdater);
        return s;
    }

    /** The lines the screen's chat panel was given. */
    public static List<String> chat(PlayingScreen s) {
        return ((ChatLog) s.pokerTable.chatTable).lines;
    }

    /**
     * Runs frames of the render thread in real time (what was posted, then the screen's render)
     * until the condition holds; fails after 10 s.
     */
    public static void renderUntil(PlayingScreen s, String what, BooleanSupplier condition) throws InterruptedException {
        for (long start = System.currentTimeMillis(), last = start, now; !condition.getAsBoolean(); last = now) {
            if ((now = System.currentTimeMillis()) - start > 10000)
                throw new AssertionError("timed out waiting for " + what);
            for (Runnable r; (r = posted.poll()) != null;)
                r.run();
            s.render((now - last) / 1000f);
            Thread.sleep(20);
        }
    }

    /** An implementation of the interface whose methods do nothing (and answer false, 0 or null). */
    public static <T> T stub(Class<T> type) {
        return stub(type, (proxy, m, args) -> m.getReturnType().isPrimitive() && m.getReturnType() != void.class
            ? Array.get(Array.newInstance(m.getReturnType(), 1), 0) : null);
    }

    public static <T> T stub(Class<T> type, InvocationHandler handler) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, handler));
    }
}
