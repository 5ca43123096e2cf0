package com.zalveren.tambola.components;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.zalveren.tambola.Assets;

/**
 * Represents the game table of the 75 ball game ie at the top, which gives a 
 * view of all the numbers that are called.
 * 
 */
public class Tambola75Table extends TambolaTable {
    
    public Tambola75Table(int num, GameTable t, PosParams pos) {
        super(num, t, pos);
        num_cells_in_a_row = 8;
        fillTable();
    }
    
    /**
     * Groups the numbers in blocks of 15 by (num - 1) / 15. For example, 1-15 gives B, 16 gives I,
     * and 31 gives N. A number above 75 gives an empty header.
     */
    public String getNumberHeader(int num) {
        String header;
        int quotient = (num-1) / 15 ;
        header = ( quotient == 0 ) ? "B" :
                ( quotient == 1 ) ? "I" :
                ( quotient == 2 ) ? "N" :
                ( quotient == 3 ) ? "G" :
                ( quotient == 4 ) ? "O" : "";
        return header;
    }

    @Override
    public String getHeaderFromNumber(int num) {
        return getNumberHeader(num);
    }

    @Override
    public Sprite getSpriteFromNumber(int num) {
        Sprite sprite;
        
        int quotient = (num-1)/15;
        // Uses the same block of 15 to pick the chip background, falling back to the first sprite
        // when there are fewer backgrounds than blocks.
        sprite = quotient < Assets.chipbgs.size ? Assets.chipbgs.get(quotient) : Assets.chipbgs.get(0);
        
        return sprite;
    }
}
