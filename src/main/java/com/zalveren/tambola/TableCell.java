/*
 * Number-table cell that shows its number on a disabled text button. On every draw, the label's
 * font colour switches between the table's called-out and normal colours according to the marked
 * flag, which mark and unmark set.
 */
package com.zalveren.tambola;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.mw.libgdxgeneral.Utils;
import com.zalveren.tambola.components.MyTextButton;
import com.zalveren.tambola.components.TambolaTable;

public class TableCell extends Cell {

    private TambolaTable table;

    public TableCell(TambolaTable table,float wid, float hgt) {
        super(wid, hgt);
        this.table = table;
        this.align(1);
        number_label = new MyTextButton(" ", this.table.cellStyle);
        number_label.setDisabled(true);
        // The scale is the adjusted size of 25 divided by twice the font's capital-M height, so a
        // scaled M stands half that adjusted size tall.
        number_label.getLabel().setFontScale(Utils.adjustWid1(25f) / (2.0f * number_label.getStyle().font.getBounds("M").height));
        number_label.setSize(cellWidth,cellHeight);
        number_label.getLabel().setAlignment(1);
        this.add(number_label);
        this.pack();
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        // The colour is set on the button's style just before super.draw, so each frame reflects
        // the current marked state.
        if (marked) {
            number_label.getStyle().fontColor = table.calledOutColor ;
        } else {
            number_label.getStyle().fontColor = table.normalColor ;
        }
        super.draw(batch, parentAlpha);
    }

    @Override
    public void mark() {
        marked = true;
    }

    @Override
    public void unmark() {
        marked = false;
    }
}
