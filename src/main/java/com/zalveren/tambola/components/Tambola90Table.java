package com.zalveren.tambola.components;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.zalveren.tambola.Assets;

/**
 * Represents the game table of the 90 ball game ie at the top, which gives a 
 * view of all the numbers that are called.
 * 
 */
public class Tambola90Table extends TambolaTable {
    
    public Tambola90Table(int num, GameTable t, PosParams pos) {
        super(num, t, pos);
        num_cells_in_a_row = 8;
        fillTable();
    }
    
    @Override
    public String getHeaderFromNumber(int num) {
        // The 90 ball game has no letter columns, so there is no header.
        return null;
    }

    @Override
    public Sprite getSpriteFromNumber(int num) {
        // Cycles through the chip backgrounds, so the counter may grow past the list size.
        return Assets.chipbgs.get(chipbgsCounter % Assets.chipbgs.size);
    }
}
