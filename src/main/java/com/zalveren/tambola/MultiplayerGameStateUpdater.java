/*
 * Applies multiplayer game-state messages to the playing screen. It seats players named in a JSON
 * update on the poker table and removes those missing from the playing list. It announces claimed
 * rules and drives the called-number display. Every method works through the shared PlayingScreen
 * and its pokerTable, while claim updates also reach the static Assets panels. Chip handling
 * begins with fillChips, which creates chips, chipLock and a ChipManager; updateTableCells and
 * updateChips read chips afterwards. Most methods catch every exception and pass it to
 * ErrorHandler rather than propagating it.
 */
package com.zalveren.tambola;

import com.zalveren.tambola.components.Player;
import com.zalveren.tambola.server.ChannelCommunicator;
import com.zalveren.tambola.server.ChipManager;
import com.zalveren.tambola.utils.ErrorHandler;
import com.zalveren.tambola.utils.SequenceIdGenerator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class MultiplayerGameStateUpdater {

    /**
     * Every method reaches the board, the seated players and the panels through this screen.
     */
    PlayingScreen screen;
    /**
     * Lock object held while the first chip is read; fillChips replaces it with a new instance on
     * each call.
     */
    public Object chipLock;
    /**
     * Numbers for the number table; it is null until fillChips creates it, and fillChips reads
     * index 0 as the chip to preload.
     */
    public Vector<Integer> chips;
    public boolean stopAddingChips = false;
    public boolean allChipsCalled = false;
    /**
     * Built anew from the game-state table on each fillChips call.
     */
    public ChipManager chipManager;

    public MultiplayerGameStateUpdater(PlayingScreen screen) {
        this.screen = screen;
    }

    /**
     * Linear search of the table's players by player_rds_id that returns true at the first match.
     * Null seats are skipped; if the lookup throws, the error is logged and false is returned, so
     * a failure reads as not added.
     */
    public boolean isAddedAlready(String plrrds) {
        boolean rc = false;
        try {
            for (Player plr : screen.pokerTable.getPlayers()) {
                if (plr != null) {
                    if (plr.player_rds_id.equals(plrrds)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            ErrorHandler.handleException(e);
        }
        return rc;
    }

    /**
     * True only when plrrds is non-null and equals the local player's rdsid from the game
     * parameters; any exception while reaching those parameters is logged and gives false.
     */
    public boolean isItMe(String plrrds) {
        boolean rc = false;
        try {

            if (plrrds != null) {
                if (screen.game.gameParameters.pinfo.rdsid
                        .equals(plrrds)) {
                    return true;
                }
            }
        } catch (Exception e) {
            ErrorHandler.handleException(e);
        }
        return rc;
    }

    //Add Player to the PokerTable
    //Should not Allow two players having same rdsid
    public boolean addPlayer(String rdsid, JSONObject plrinfo) {
        // Returns true only when a new Player reached pokerTable.addPlayer without an exception;
        // null plrinfo, an rdsid already seated, or a failing add all give false.
        boolean rc = false;

        // The null check comes first, so the local player is skipped too when the server sent no
        // info for its id.
        if (plrinfo == null) {
            return rc;
        }
        Player newplayer;

        if (isAddedAlready(rdsid) == false) {
            if (isItMe(rdsid) == true) {
                // The local player is built from its own stored profile, so plrinfo's fields are
                // ignored for it.
                newplayer = new Player(true, screen.game.gameParameters.pinfo, screen);
                if (newplayer == null) {
                    screen.writeToDisc = false;
                }
            } else {
                // Defaults for a remote player. Each field below is read in its own try, so a
                // missing or mistyped key keeps only that one default; info holding just NAME and
                // SCORE yields that name and score, level 1 and one ticket.
                String name = "Guest_mw" + SequenceIdGenerator.generateNextId();
                String imgurl = "0";
                double totalcash = 0;
                double highestworth = 0;
                int level = 1;
                int numtickets = 1;

                try {
                    name = plrinfo.getString("NAME");
                } catch (Exception e) {
                    ErrorHandler.handleException(e);
                }

                try {
                    imgurl = plrinfo.getString("IM");
                } catch (Exception e) {
                    ErrorHandler.handleException(e);
                }

                try {
                    totalcash = plrinfo.getDouble("SCORE");
                } catch (Exception e) {
                    ErrorHandler.handleException(e);
                }

                try {
                    highestworth = plrinfo.getDouble("HIGHESTWORTH");
                } catch (Exception e) {
                    ErrorHandler.handleException(e);
                }

                try {
                    level = plrinfo.getInt("LEVEL");
                } catch (Exception e) {
                    ErrorHandler.handleException(e);
                }

                try {
                    numtickets = plrinfo.getInt("NUM_TICKETS");
                } catch (Exception e) {
                    ErrorHandler.handleException(e);
                }

                // The same rdsid fills both id fields of the profile.
                PlayerInfo player = new PlayerInfo(rdsid,
                        rdsid,
                        name,
                        imgurl,
                        totalcash, highestworth, level, numtickets);
                newplayer = new Player(false, player, screen);
            }

            try {
                screen.pokerTable.addPlayer(newplayer);
                rc = true;
            } catch (Exception e) {
                ErrorHandler.handleException(e);
            }
        }

        return rc;
    }

    /**
     * players is an array of rdsid strings; info is an array of objects, each keyed by an rdsid.
     * Every id goes to addPlayer with its matching info object, or null when none matches.
     */
    public void updatePlayers(JSONArray info, JSONArray players) {

        int i = 0;
        boolean isReDrawNeeded = false;
        // One try wraps the whole loop, so an exception skips the remaining ids, while players
        // added before it still trigger the redraw below.
        try {
            for (i = 0; i < players.length(); i++) {
                if (addPlayer(players.getString(i), getPlayerInfo(players.getString(i), info)) == true) {
                    isReDrawNeeded = true;
                }
            }
        } catch (Exception e) {
            ErrorHandler.handleException(e);
        }

        if (isReDrawNeeded == true) {
            // Images are fetched after any addition, but the player panels refresh only when
            // neither the waiting screen nor the invite screen is present.
            screen.pokerTable.fetchPlayerImages(PlayingScreen.imageDownloader);
            if (screen.pokerTable.waitingScreen == null
                    && screen.pokerTable.inviteScreen == null) {
                screen.pokerTable.playerPanel.updatePlayersDelayed();
                screen.pokerTable.playerInfosPanel.updatePlayers();
            }
        }
    }

    /**
     * True only when a seated player with this rdsid has isPlaying set; a missing player or a
     * lookup error gives false.
     */
    public boolean isPlayerPlaying(String rdsid) {
        try {
            for (Player plr : screen.pokerTable.getPlayers()) {
                if (plr != null) {
                    if (plr.player_rds_id.equals(rdsid)) {
                        if (plr.isPlaying == true) {
                            return true;
                        }

                    }
                }
            }
        } catch (Exception e) {
            ErrorHandler.handleException(e);
        }
        return false;
    }

    /**
     * Adds a chat line with the claimer's name from the communicator, marks the rule on the claim
     * panel and the top bar, then shows the win label for the claimer's Player, which is null when
     * that rdsid is not seated.
     */
    public void updateClaim(String rule, String rdsid) {
        screen.pokerTable.chatTable.addChat(false, false, rdsid, screen.communicator.getPlayerName(rdsid) + " claimed " + rule + "!");
        Assets.claimOptionsPanel.claimRule(rule, rdsid);
        Assets.topBar.claimRule(rule, rdsid);
        screen.pokerTable.showWinLabel(getPlayerForRdsId(rdsid), rule);
    }

    /**
     * A 75-ball table carries only a bingo count. A 90-ball table carries a rule-to-id map, and
     * each update applies at most one rule: the first present and unclaimed in this order. The claimed check
     * stops a rule that is already claimed from being announced again.
     */
    public void updateWinners(JSONObject gstbl) {
        try {
            // type is read again in the else-if, so a table of any other type changes nothing.
            if (gstbl.getString("type").equals("TAMBOLA_75")) {
                int bingosLeft = gstbl.getInt("BINGOS_LEFT");
                screen.pokerTable.changeBingosLeft(bingosLeft);
            } else if (gstbl.getString("type").equals("TAMBOLA_90")) {
                JSONObject winners = gstbl.getJSONObject("WINNERS_JSON");

                if (winners.has(ChannelCommunicator.EARLY_FIVE) && Assets.claimOptionsPanel.itemsMap.get(ChannelCommunicator.EARLY_FIVE).claimed == false) {
                    String rdsid = winners.getString(ChannelCommunicator.EARLY_FIVE);
                    if (Assets.claimOptionsPanel.itemsMap.get(ChannelCommunicator.EARLY_FIVE).claimed == false) {
                        updateClaim(ChannelCommunicator.EARLY_FIVE, rdsid);
                    }
                } else if (winners.has(ChannelCommunicator.FOUR_CORNERS) && Assets.claimOptionsPanel.itemsMap.get(ChannelCommunicator.FOUR_CORNERS).claimed == false) {
                    String rdsid = winners.getString(ChannelCommunicator.FOUR_CORNERS);

                    if (Assets.claimOptionsPanel.itemsMap.get(ChannelCommunicator.FOUR_CORNERS).claimed == false) {
                        updateClaim(ChannelCommunicator.FOUR_CORNERS, rdsid);
                    }
                } else {
                    if (winners.has(ChannelCommunicator.TOP_LINE) && Assets.claimOptionsPanel.itemsMap.get(ChannelCommunicator.TOP_LINE).claimed == false) {
                        String rdsid = winners.getString(ChannelCommunicator.TOP_LINE);

                        if (Assets.claimOptionsPanel.itemsMap.get(ChannelCommunicator.TOP_LINE).claimed == false) {
                            updateClaim(ChannelCommunicator.TOP_LINE, rdsid);
                        }
                    } else if (winners.has(ChannelCommunicator.MIDDLE_LINE) && Assets.claimOptionsPanel.itemsMap.get(ChannelCommunicator.MIDDLE_LINE).claimed == false) {
                        String rdsid = winners.getString(ChannelCommunicator.MIDDLE_LINE);
                        if (Assets.claimOptionsPanel.itemsMap.get(ChannelCommunicator.MIDDLE_LINE).claimed == false) {
                            updateClaim(ChannelCommunicator.MIDDLE_LINE, rdsid);
                        }
                    } else if (winners.has(ChannelCommunicator.LAST_LINE) && Assets.claimOptionsPanel.itemsMap.get(ChannelCommunicator.LAST_LINE).claimed == false) {
                        String rdsid = winners.getString(ChannelCommunicator.LAST_LINE);
                        if (Assets.claimOptionsPanel.itemsMap.get(ChannelCommunicator.LAST_LINE).claimed == false) {
                            updateClaim(ChannelCommunicator.LAST_LINE, rdsid);
                        }
                    } else if (winners.has(ChannelCommunicator.FULL_HOUSE)) {
                        String rdsid = winners.getString(ChannelCommunicator.FULL_HOUSE);
                        if (Assets.claimOptionsPanel.itemsMap.get(ChannelCommunicator.FULL_HOUSE).claimed == false) {
                            updateClaim(ChannelCommunicator.FULL_HOUSE, rdsid);
                        }
                    }
                }
            }
        } catch (Throwable th) {
            ErrorHandler.handleException(th);
        }
    }

    /**
     * Marks every chip except the one at the last index on the number table; with one chip or none
     * the loop does not run, and a null chips before fillChips throws and is logged.
     */
    public void updateTableCells() {
        try {
            for (int i = 0; i < chips.size() - 1; i++) {
                screen.pokerTable.ctable.markANumber(chips.get(i));
            }
        } catch (Throwable th) {
            ErrorHandler.handleException(th);
        }
    }

    /**
     * Walks indices 0 to size-3, so the last two chips are left out. It keeps a sliding window of
     * at most max_chips_visible entries and reverses it so the highest index comes first. With
     * chips [5,12,30,44,61,70,88] and max 3, indices 0..4 leave [30,44,61], which is shown as
     * [61,44,30]. Fewer than three chips leaves the display unchanged.
     */
    public void updateChips() {
        try {
            if (chips.size() >= 3) {
                ArrayList<Integer> ch = new ArrayList<Integer>();
                for (int i = 0; i <= chips.size() - 3; i++) {
                    if (ch.size()
                            >= screen.pokerTable.ctable.max_chips_visible) {
                        ch.remove(0);
                    }
                    ch.add(chips.get(i));
                }
                Collections.reverse(ch);
                screen.pokerTable.ctable.setChips(ch);
            }
        } catch (Throwable th) {
            ErrorHandler.handleException(th);
        }
    }

    /**
     * Only positive numbers are passed to the screen to preload; zero and negatives are ignored,
     * and errors from the screen are logged.
     */
    public void loadChip(int chip) {
        if (chip > 0) {
            try {
                screen.loadDownloadedNumber(chip);
            } catch (Throwable th) {
                ErrorHandler.handleException(th);
            }
        }
    }

    /**
     * Same positive-only guard as loadChip, but asks the screen to call the number rather than
     * preload it.
     */
    public void callChip(int chip) {
        if (chip > 0) {
            try {
                screen.callDownloadedNumber(chip);
            } catch (Throwable th) {
                ErrorHandler.handleException(th);
            }
        }
    }

    /**
     * chips and chipLock are created before the ChipManager is built and asked to queue a chip.
     * The first chip is then read under chipLock, preloaded, and the caller timer started. If
     * chips is still empty at that point, get(0) throws, the error is logged, and neither the
     * preload nor the timer runs.
     */
    public void fillChips(JSONObject gstbl) {
        try {
            chips = new Vector<Integer>();
            chipLock = new Object();
            chipManager = new ChipManager(screen, gstbl);
            chipManager.addChipToQueue();
            int ch = 0;
            synchronized (chipLock) {
                ch = chips.get(0);
            }
            loadChip(ch);
            screen.startChipCallerTimer();
        } catch (Throwable th) {
            ErrorHandler.handleException(th);
        }
    }

    /**
     * Returns the value under rdsid from the first object in info that holds that key. It returns
     * null when none does or a read fails, and addPlayer then adds nothing.
     */
    public JSONObject getPlayerInfo(String rdsid, JSONArray info) {
        int i = 0;
        try {
            for (i = 0; i < info.length(); i++) {
                JSONObject newInfo = info.getJSONObject(i);
                if (newInfo.has(rdsid)) {
                    return newInfo.getJSONObject(rdsid);
                }
            }
        } catch (Exception e) {
            ErrorHandler.handleException(e);
        }
        return null;

    }

    /**
     * True when tblid equals any integer in dropped; a read error is logged and counts as not
     * dropped.
     */
    public boolean isDropped(int tblid, JSONArray dropped) {
        int i = 0;
        try {
            for (i = 0; i < dropped.length(); i++) {
                if (tblid == dropped.getInt(i)) {
                    return true;
                }
            }
        } catch (Exception e) {
            ErrorHandler.handleException(e);
        }
        return false;
    }

    public boolean isInPlayingPlayers(JSONArray arr, String rdsid) {
        // A null or empty rdsid, or an empty array, is never counted as playing.
        if (rdsid == null || "".equals(rdsid)) {
            return false;
        }

        if (arr.length() <= 0) {
            return false;
        }

        int i = 0;
        try {
            for (i = 0; i < arr.length(); i++) {
                if (arr.getString(i).equals(rdsid)) {
                    return true;
                }
            }
        } catch (Exception e) {
            ErrorHandler.handleException(e);
        }

        return false;
    }

    /**
     * Each seated player whose id is missing from playingPlayers is first removed from the game
     * through the screen, then from the table's list. The list removal waits for a second loop
     * because removing inside the for-each would throw ConcurrentModificationException for
     * standard Java lists.
     */
    public void removeDroppedPlayers(JSONArray playingPlayers) {
        ArrayList<Player> gone = new ArrayList<Player>();
        for (Player plr : screen.pokerTable.getPlayers()) {
            if (plr != null) {
                // A player with a null player_rds_id never matches, so it is treated as not
                // playing and removed.
                if (isInPlayingPlayers(playingPlayers, plr.player_rds_id) == false) {
                    screen.removePlayerFromGame(plr);
                    gone.add(plr);
                }
            }
        }
        for (Player dp : gone) {
            screen.pokerTable.getPlayers().remove(dp);
        }
        gone.clear();
    }

    /**
     * Every seated player is marked playing again before the game state switches to RESETGAME,
     * with 0f as the second argument.
     */
    public void resetGame() {
        for (int i = 0; i < screen.pokerTable.getPlayers().size(); i++) {
            Player plr = screen.pokerTable.getPlayers().get(i);
            if (plr != null) {
                plr.isPlaying = true;
            }
        }
        PlayingScreen.changeGameState(PlayingScreen.RESETGAME, 0f);
    }

    //Get a player object for given player name
    public Player getPlayerForRdsId(String rdsid) {

        // Matches on player_rds_id and stops at the first hit. Null seats and null ids are
        // skipped, and null is returned when nothing matches, including when rdsid is null.
        Player result = null;
        for (Player player : screen.pokerTable.getPlayers()) {
            if (player != null) {
                if (player.player_rds_id != null) {
                    if (player.player_rds_id.equals(rdsid)) {
                        result = player;
                        break;
                    }
                }
            }
        }

        return result;
    }
}
