/*
 * Builds the 5x5 ticket actor for the 75-ball game: a background image, a grid of TicketCell
 * actors, and hidden busted and bingo overlays centred on the background. When populate is true,
 * the constructor creates the cells and calls populateTicket. That flags every cell except the
 * free centre with -1, then runs fillNumbers(false) and printTicket. Otherwise only the
 * background, chosen by index, is added and no cells are created.
 */
package com.zalveren.tambola.components;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.mw.libgdxgeneral.Utils;
import com.zalveren.tambola.Assets;
import com.zalveren.tambola.TicketCell;

/**
 * Represents the ticket for the 75 ball games.
 * 
 */
public class Tambola75Ticket extends Ticket {
    
    /**
     * Used for both the row count and the column count, so the grid is square.
     */
    public static final int NO_OF_NUMBERS_IN_A_ROW = 5;
    
    public Tambola75Ticket(TicketContainer container,
            TambolaTable table,
            GameTable t, boolean populate, int index) {
        super(container, table, t);
        
        // Row and column counts must be set before constructCells, which sizes the cell array from
        // them.
        period = 15;
        no_of_rows = NO_OF_NUMBERS_IN_A_ROW;
        no_of_columns = NO_OF_NUMBERS_IN_A_ROW;
        
        if(populate) {
            // Cycles through the background images by how many tickets the game table already
            // holds; for example, with 3 images and 4 tickets it takes image 1.
            bg = new Image(Assets.ticketbgs.get(
                    gameTable.tickets.size() % Assets.ticketbgs.size));
            bg.setPosition(0, 0);
            addActor(bg);

            float padx = Utils.adjustWid(4f);
            float pady = Utils.adjustHgt(5f);
            constructCells(cellwidth, cellheight, padx, pady, Assets.font1);

            populateTicket();
        } else {
            bg = new Image(Assets.ticketbgs.get(index % Assets.ticketbgs.size));
            bg.setPosition(0, 0);
            addActor(bg);
        }
        
        Utils.resize1(bg, "ticketbg_t75");
        
        // A centred origin makes any scale or rotation applied to the background pivot on its
        // middle.
        bg.setOrigin( bg.getWidth()/2, bg.getHeight()/2);
        
        busted = new Image(Assets.busted);
        Utils.resize1(busted, "75_disqualified");
        // The overlay is centred using the background size after resize1, so the resize has to
        // happen first.
        busted.setPosition(bg.getWidth()/2 - busted.getWidth()/2, 
                bg.getHeight()/2 - busted.getHeight()/2);
        addActor(busted);
        busted.setVisible(false);
        
        bingo = new Image(Assets.win_bingo);
        Utils.resize1(bingo, "bingo_winning");
        bingo.setPosition(bg.getWidth()/2 - bingo.getWidth()/2, 
                bg.getHeight()/2 - bingo.getHeight()/2);
        addActor(bingo);
        bingo.setVisible(false);
    }

    @Override
    public void initTableVals() {
        SizeParams pos = gameTable.getTicketCellParams();
        cellwidth = Utils.adjustWid1(pos.width);
        cellheight = Utils.adjustHgt1(pos.height);
    }

    public void populateTicket() {
        fillTable();
        fillNumbers(false);
        printTicket();
    }
    
    @Override
    public void constructCells(float cellwid, float cellhgt, 
            float padx, float pady, 
            BitmapFont font, float labelSize) {
        TextButton.TextButtonStyle style = 
                new TextButton.TextButtonStyle(null, null, null, null);
        style.font = font;
        style.fontColor = normalColor;
        
        ticket = new TicketCell[no_of_rows][];
        for(int i=0; i<no_of_rows; i++) {
            ticket[i] = new TicketCell[no_of_columns];
            for(int j=0; j<ticket[i].length; j++) {
                ticket[i][j] = new TicketCell(this,
                        TambolaGameType.TAMBOLA_75,
                        cellwid , cellhgt, 
                        style, labelSize);
                float posx = j*cellwid;
                // Row 0 is drawn at the top because the y axis points up: with 5 rows, row 0 sits
                // at 4*cellhgt and row 4 at 0.
                float posy = (no_of_rows-1-i)*(cellhgt);
                ticket[i][j].setSize(cellwid, cellhgt);
                ticket[i][j].setPosition(padx+posx, pady+posy);
                addActor(ticket[i][j]);
            }
        }
        
        // Every cell starts at 0, meaning no number; fillTable then flags the cells that are to be
        // numbered.
        for(int i=0; i<ticket.length; i++) {
            for(int j=0; j<ticket[i].length; j++) {
                ticket[i][j].number_text = 0;
            }
        }
    } 
    
    @Override
    public void constructCells(float cellwid, float cellhgt, 
            float padx, float pady, 
            BitmapFont font) {
        // Uses a default label size of 32.
        constructCells(cellwid, cellhgt, 
        padx, pady,
        font, 32.0F);
    }
    
    public void fillTable() {
        for(int i=0; i<no_of_rows; i++) {
            for(int j=0; j<no_of_columns; j++) {
                // The centre cell (2,2) stays at 0 as the free square, which the evaluators skip
                // as having no number; the other 24 cells are flagged -1.
                if(i==2 && j==2) {
                    ticket[i][j].number_text = 0;
                } else {
                    ticket[i][j].number_text = -1;
                }
            }
        }
    }
}
