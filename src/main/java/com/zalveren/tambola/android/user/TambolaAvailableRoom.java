/*
 * Plain data holder for one joinable game room: its ticket price, the prize amounts held in public
 * fields, the game type and its identifying strings. Every string starts empty, every amount
 * starts at zero and the game type defaults to Bingo_90_RANDOM. A room built with the no-argument
 * constructor can therefore be read before any setter runs.
 */
package com.zalveren.tambola.android.user;

import com.zalveren.tambola.TicketType;

public class TambolaAvailableRoom {
    public long getTicketPrice() {
        return ticketPrice;
    }

    public void setTicketPrice(long ticketPrice) {
        this.ticketPrice = ticketPrice;
    }

    private long ticketPrice = 0;
    /**
     * Prize amounts are public fields with no accessors and are written directly by whoever fills
     * the room; only ticketPrice goes through a getter and setter.
     */
    public long prize = 0;
    public long earlyfive = 0;
    public long fourcorners = 0;
    public long topline = 0;
    public long middleline = 0;
    public long bottomline = 0;
    private TicketType gameType = TicketType.Bingo_90_RANDOM;
    private String rdsId = "";
    private String name = "";
    private String picture = "";
    private String channelName = "";

    public TambolaAvailableRoom() {
    }

    public String getRdsId() {
        return rdsId;
    }

    public void setRdsId(String rdsId) {
        this.rdsId = rdsId;
    }

    public TicketType getGameType() {
        return this.gameType;
    }

    public void setGameType(TicketType type) {
        this.gameType = type;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }
}
