/*
 * Plain holder for one player's profile: two ids, name, image url, cash, highest worth, level and
 * ticket count.
 */
package com.zalveren.tambola;

public class PlayerInfo {
    public String unAlteredRdsId;
    public String rdsid;
    public String playername;
    public double playertotalcash;
    public String imgurl;
    public double highestWorth;
    public int level;
    public int numTickets;

    public PlayerInfo(final String unalteredRdsId, final String rdsid, String playername, String imgurl,
                      double totalcash, double hw, int level, int numTickets) {
        this.unAlteredRdsId = unalteredRdsId;
        this.rdsid = rdsid;
        this.playername = playername;
        this.imgurl = imgurl;
        this.playertotalcash = totalcash;
        this.highestWorth = hw;
        this.level = level;
        this.numTickets = numTickets;
    }

    public PlayerInfo(final String unalteredRdsId, final String rdsid, String playername, String imgurl,
                      double totalcash, double hw, int numTickets) {
        // Derives level from hw: (int) hw % 5 + 1, so 12.7 gives 12 % 5 = 2, which gives level 3;
        // for hw of 0 or more, level runs from 1 to 5.
        this(unalteredRdsId, rdsid, playername, imgurl, totalcash, hw, (((int) hw) % 5) + 1, numTickets);
    }
}
