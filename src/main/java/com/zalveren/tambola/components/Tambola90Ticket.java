/*
 * Builds the 3x9 ticket actor for the 90-ball game, which holds 15 numbered cells, five per row.
 * When populate is true, the constructor creates the cell grid with every cell at 0, and
 * populateTicket runs selectCells to flag 15 cells with -1 before fillNumbers(true). lineCount
 * keeps the per-row tally of flagged cells that selectCells and pickCorners read and raise.
 * Without populate, only the background chosen by index is added. In both cases the busted overlay
 * is centred and hidden, and bingo is an empty, hidden image.
 */
package com.zalveren.tambola.components;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.mw.libgdxgeneral.Utils;
import com.zalveren.tambola.Assets;
import com.zalveren.tambola.TicketCell;

import java.util.Random;

/**
 * Represents the ticket for the 90 ball games.
 * 
 */
public class Tambola90Ticket extends Ticket {
    
    public static final int NO_OF_NUMBERS_IN_A_ROW = 5;
    public static final int TOTAL_NUMBERS_IN_A_TICKET = 15;
    
    /**
     * Number of flagged cells per row; it is allocated once in the constructor and never reset, so
     * selectCells relies on every entry starting at zero.
     */
    private int lineCount[];
    
    public Tambola90Ticket(TicketContainer container,
            TambolaTable table,
            GameTable t, boolean populate, int index) {
        super(container, table, t);
        
        // Row and column counts must be set before constructCells sizes the cell array from them.
        period = 10;
        no_of_rows = 3;
        no_of_columns = 9;
        
        // Allocated before populateTicket runs, because selectCells indexes it by row.
        lineCount = new int[no_of_rows];
        
        if(populate) {
            bg = new Image(Assets.ticketbgs.get(
                    gameTable.tickets.size() % Assets.ticketbgs.size));
            bg.setPosition(0, 0);
            addActor(bg);

            float padx = Utils.adjustWid(6f);
            float pady = Utils.adjustHgt(3f);
            constructCells(cellwidth, cellheight, padx, pady, Assets.font1);

            populateTicket();
        } else {
            bg = new Image(Assets.ticketbgs.get(index % Assets.ticketbgs.size));
            bg.setPosition(0, 0);
            addActor(bg);
        }
        
        Utils.resize1(bg, "ticketbg_t90");
        
        bg.setOrigin( bg.getWidth()/2, bg.getHeight()/2);
        
        busted = new Image(Assets.busted);
        Utils.resize1(busted, "90_disqualified");
        busted.setPosition(bg.getWidth()/2 - busted.getWidth()/2, 
                bg.getHeight()/2 - busted.getHeight()/2);
        addActor(busted);
        busted.setVisible(false);
        
        bingo = new Image();
        bingo.setVisible(false);
    }

    @Override
    public void initTableVals() {
        SizeParams pos = gameTable.getTicketCellParams();
        cellwidth = Utils.adjustWid1(pos.width);
        cellheight = Utils.adjustHgt1(pos.height);
    }

    /**
     * selectCells has to run before fillNumbers(true), and it relies on cells still being 0 from
     * constructCells.
     */
    public void populateTicket() {
        selectCells();
        printTicket();
        fillNumbers(true);
        printTicket();
    }
    
    public void selectCells() {
        Random rand = new Random();

        // The first pass puts one flagged cell in every column, drawing random rows until one has
        // fewer than five. Three rows of five give room for 15 cells, so all 9 columns always fit.
        for(int col=0; col<no_of_columns; col++) {
            int row;

            do {
                row = rand.nextInt(no_of_rows);
            } while(lineCount[row] >= NO_OF_NUMBERS_IN_A_ROW);

            lineCount[row]++;

            ticket[row][col]
                    .number_text = -1;
        }
        
        // The second pass tops each row up to five using random columns that are not yet flagged.
        // For example, counts of 4, 3 and 2 after the first pass need 1, 2 and 3 more, for 15 in
        // total.
        for(int i=0; i<no_of_rows; i++) {
            while(lineCount[i] < NO_OF_NUMBERS_IN_A_ROW) {
                int colindex = rand.nextInt(no_of_columns);
                if(ticket[i][colindex]
                    .number_text != -1) {
                    lineCount[i]++;
                    ticket[i][colindex]
                            .number_text = -1;
                }
            }
        }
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
                        TambolaGameType.TAMBOLA_90,
                        cellwid , cellhgt, 
                        style, labelSize);
                float posx = j*cellwid;
                // Row 0 is drawn at the top because y points up: with 3 rows, row 0 sits at
                // 2*cellhgt.
                float posy = (no_of_rows-1-i)*cellhgt;
                ticket[i][j].setSize(cellwid, cellhgt);
                ticket[i][j].setPosition(padx+posx, pady+posy);
                addActor(ticket[i][j]);
            }
        }
        
        // Every cell starts at 0, the value selectCells and fillLine treat as an unflagged cell.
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
        constructCells(cellwid, cellhgt, 
        padx, pady,
        font, 32.0F);
    }
    
    /**
     * Flips a coin for each end column of the top row, then again for the bottom row, adding to
     * lineCount for each cell it flags.
     */
    public void pickCorners() {
        Random random = new Random();
        for(int i=0; i<2; i++) {
            if(random.nextBoolean()) {
                int col = i==0 ? 1 : no_of_columns;
                ticket[0][col-1].number_text = -1;
                lineCount[0]++;
            }
        }
        
        for(int i=0; i<2; i++) {
            if(random.nextBoolean()) {
                int col = i==0 ? 1 : no_of_columns;
                ticket[no_of_rows-1][col-1].number_text = -1;
                lineCount[no_of_rows-1]++;
            }
        }
        /* if no corner was picked in the first and last row,
            pick the bottom right one
        */
        if(lineCount[0] == 0 && lineCount[no_of_rows-1] == 0) {
            // Reached when both end rows still have a count of zero, so that case always gets the
            // bottom-right corner.
            ticket[no_of_rows-1][no_of_columns-1].number_text = -1;
            lineCount[no_of_rows-1]++;
        }
    }
    
    /**
     * lineno is 1-based (it indexes row lineno-1), and count is how many cells are already flagged
     * in that row. Each pass flags one more cell still at 0 until count reaches five. With
     * hasCorner, the range excludes both end columns.
     */
    public int fillLine(boolean hasCorner, int lineno, int count) {
        int ret = 0;
        int min, max;
        if(hasCorner) {
            min = 1;
            max = no_of_columns - 1;
        } else {
            min = 0;
            max = no_of_columns;
        }
        while(count < NO_OF_NUMBERS_IN_A_ROW) {
            int counter = 0;
            do {
                // Math.random() is below 1, so index stays in [min, max); with a corner and 9
                // columns, that is columns 1 to 7.
                int index = (int) (min + Math.random()*(max - min));
                if(ticket[lineno-1][index].number_text 
                        == 0) {
                    ticket[lineno-1][index].number_text 
                            = -1;
                    ret++;
                    break;
                } 
            } while(++counter < RANDOM_RETRY_COUNT);
            // After RANDOM_RETRY_COUNT misses, the first cell still at 0 in the range is taken
            // instead; if none is left nothing is flagged, but count still advances, so the loop
            // always ends.
            if(counter >= RANDOM_RETRY_COUNT) {
                for(int i=min; i<max; i++) {
                    if(ticket[lineno-1][i].number_text 
                        == 0) {
                        ticket[lineno-1][i].number_text 
                            = -1;
                        break;
                    }
                }
            }
            count++;
        }
        
        return ret;
    }
}
