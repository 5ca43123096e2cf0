/*
 * Holds one seated player's state for the tambola playing screen: name, identifier, image URL,
 * cash, highest worth, level and ticket count, all copied from a PlayerInfo when the player is
 * built, plus a rendered name image. Only the local player (isYou) takes references to the poker
 * table's shared tickets and grid, which getTicketsJson then serializes. The local player's cash
 * is read live from the GameBank reached through the screen's game parameters, while other players
 * report the snapshot taken in the constructor. cleanUp and leftTable tear down the name image,
 * and cleanUp guards each step separately.
 */
package com.zalveren.tambola.components;

import com.badlogic.gdx.Gdx;
import com.mw.libgdxgeneral.MyImage;
import com.zalveren.tambola.PlayerInfo;
import com.zalveren.tambola.PlayingScreen;
import com.zalveren.tambola.android.data.GameBank;
import com.zalveren.tambola.utils.ErrorHandler;
import com.zalveren.tambola.utils.StringsHelper;

import java.util.ArrayList;

import org.json.JSONArray;

public class Player {

    public ArrayList<Ticket> tickets;

    public TicketsGrid grid;

    /**
     * Snapshot of playertotalcash taken in the constructor; getCash returns it only for players
     * other than the local one.
     */
    private double cashInBank=0;

    private double highestWorth=0;

    /**
     * Level and ticket count start at 1 and are replaced from playerInfo when it is present.
     */
    private int newlevel=1;
    private int numTickets=1;

    private boolean isYou =false;

    public boolean isChatBubbleShown=false;

    public boolean isPlaying;

    public MyImage img_playerName;

    public final PlayingScreen screen;

    public String player_name;

    public String player_rds_id;

    public PlayerInfo playerInfo;

    public String playerImageURL;

    public boolean usingDownloadedImage;

    public Player(boolean isYou,PlayerInfo playerInfo, final PlayingScreen screen) {
        this.screen = screen;
        this.playerInfo = playerInfo;
        this.isYou =isYou;
        isPlaying =false;
        playerImageURL =null;
        usingDownloadedImage=false;
        player_rds_id=playerInfo.rdsid;
        player_name= StringsHelper.displayNameOrDefault(playerInfo.playername);

        if(playerInfo!=null)
            playerImageURL =playerInfo.imgurl;

        // The name is rendered once into an image by the screen's text helper; joinedTable later
        // re-applies the same position.
        img_playerName= screen.unicodeText(player_name,100);
        img_playerName.setPosition(100,100);

        if(playerInfo!=null) {
            this.cashInBank = playerInfo.playertotalcash;
            this.highestWorth=playerInfo.highestWorth;
            newlevel=playerInfo.level;
            numTickets=playerInfo.numTickets;
        }

        // Only the local player shares the table's tickets. A failure here is reported rather than
        // thrown, so construction still completes with tickets left unset.
        if(isYou) {
            try {
                prepareTickets();
            } catch (Throwable e) {
                ErrorHandler.handleException(e);
            }
        }
    }

    public void cleanUp() {
        try {
            // Each removal and the dispose sit in their own try, so a failure in one panel still
            // lets the other panel and the image be released.
            try {
                screen.pokerTable.playerPanel.removePlayer(this);
            } catch (Throwable th) {
                ErrorHandler.handleException(th);
            }
            try {
                screen.pokerTable.playerInfosPanel.removePlayer(this);
            } catch (Throwable th) {
                ErrorHandler.handleException(th);
            }

            try {
                img_playerName.dispose();
            }catch(Throwable th){
                ErrorHandler.handleException(th);
            }
            // References are dropped after disposal, so this player no longer holds the image or
            // the info object.
            img_playerName=null;
            playerInfo = null;
        } catch (Throwable th) {
            ErrorHandler.handleException(th);
        }
    }

    /**
     * Requires tickets to have been set by prepareTickets. Produces one JSON array entry per
     * ticket, in list order.
     */
    public JSONArray getTicketsJson(){
        JSONArray ts =new JSONArray();
        for(Ticket t:tickets){
            ts.put(t.getTicketJsonArray());
        }
        return ts;
    }
    public void prepareTickets() {
        // These are reference assignments, so this player and the table work on the same ticket
        // list and grid.
        tickets = screen.pokerTable.tickets;
        grid = screen.pokerTable.grid;
    }


    /**
     * Derives the level from playerInfo's cash, not from cashInBank or newlevel. The cast applies
     * before the division, so the integer part of the cash is divided by 1000 and the digit count
     * of the result decides. For example, 12,345,678 gives 12345, which has five digits, so the
     * level is 3; 9,999,999 gives 9999, which has four digits, so the level is 1.
     */
    public int  calculatePlayerLevel(){
        int level=1;

        int number= (int) playerInfo.playertotalcash/ 1000;
        int digits;
        if(number==0)digits=1;
        else
            digits=(int)Math.log10(number)+1;
        // only players above four digits of thousands rise above level 1
        if(digits>4)level=digits-2;
        return level;
    }

    public boolean isYou() {
        return isYou;
    }

    public void joinedTable(GameTable gameTable){
        try {
            // The position change is posted to run on the libGDX render thread at its next frame
            // rather than on the caller's thread.
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    img_playerName.setPosition(100, 100);
                }
            });
        }catch(Exception e){
            ErrorHandler.handleException(e);
        }
    }

    public void leftTable(){
        try {
            // Detaches the actor from its parent first, then disposes it; a dispose failure is
            // reported by its own handler.
            img_playerName.remove();

            try {
                img_playerName.dispose();
            }catch(Throwable e){
                ErrorHandler.handleException(e);
            }

        }catch(Throwable e){
            ErrorHandler.handleException(e);
        }
    }

    public String getName() {
        return this.player_name;
    }

    public double getHighestWorth(){
        return this.highestWorth;
    }

    public  int getNewLevel() {
        return newlevel;
    }

    public int getNumTickets() {
        return numTickets;
    }

    /**
     * The local player's cash comes live from the GameBank; other players use the constructor
     * snapshot.
     */
    public double getCash(){
        if(isYou)
            return getGameBank().getAvailableCoins();
        else
            return  cashInBank;
    }

    public GameBank getGameBank(){
        return screen.game.gameParameters.scoreListener.getGameBank();
    }
}
