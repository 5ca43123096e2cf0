/*
 * Keeps the board of every callable number and a short row of recently called chips for one game
 * type. The constructor sets colours and styles, reads four chip slot positions from the
 * GameTable, scales the layout values through Utils, and adds a chip group to
 * PlayingScreen.stageButtons. A subclass must set num_cells_in_a_row before fillTable builds and
 * places the cells. During play, showCalledChip marks a cell and pushes a new chip into slot 0,
 * while setChips rebuilds the chip row from a list. Subclasses supply the header and sprite for
 * each number.
 */
package com.zalveren.tambola.components;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.mw.libgdxgeneral.Utils;
import com.zalveren.tambola.Assets;
import com.zalveren.tambola.Cell;
import com.zalveren.tambola.Chip;
import com.zalveren.tambola.PlayingScreen;
import com.zalveren.tambola.TableCell;
import com.zalveren.tambola.utils.ErrorHandler;

import java.util.ArrayList;

public abstract class TambolaTable{


    /**
     * After fillTable, index i holds the cell showing number i + 1, which is how markANumber and
     * the ticket code look numbers up.
     */
    public Cell cells[];


    public int total_numbers;
    /**
     * Not set here; it must be positive before fillTable runs, since it is used as a divisor
     * there.
     */
    public int num_cells_in_a_row;
    GameTable gameTable;
    public int max_chips_visible=4;

    public int chipbgsCounter=0;

    /**
     * Index 0 is the most recent chip, drawn full size at chipsPos[0]; later entries sit in the
     * following slots.
     */
    ArrayList<Chip> chips;
    public Vector2[] chipsPos;
    public Table table;
    public Group chipsGroup;

    /**
     * Screen-scaled copies of the PosParams values, filled by initTableVals.
     */
    public float startx = 0, starty = 0, cellWidth = 0, cellHeight = 0;


    public Color calledOutColor = null;
    public Color normalColor = null;
    public Color chipColor=null;

    public TextButton.TextButtonStyle cellStyle = null;

    public Label.LabelStyle chipHeaderStyle=null;
    public Label.LabelStyle chipStyle = null;

    public TambolaTable(int num, GameTable gameTable, PosParams pos)
    {
        total_numbers = num;
        // gameTable must be set before initchipsPos runs, because that method reads the chip positions
        // from it.
        this.gameTable = gameTable;
        normalColor = Color.valueOf("47a8dbff");
        calledOutColor = Color.valueOf("ffd600ff");
        chipColor = Color.valueOf("833154ff");
        chips = new ArrayList<>();
        chipsPos = new Vector2[max_chips_visible];
        initchipsPos();

        initTableVals(pos);

        table = new Table();

        chipsGroup = new Group();
        PlayingScreen.stageButtons.addActor(chipsGroup);
        chipStyle = new Label.LabelStyle(Assets.font1, chipColor);
        chipHeaderStyle = new Label.LabelStyle(Assets.font1, chipColor);

        cellStyle = new TextButton.TextButtonStyle(null, null, null, null);
        cellStyle.font = Assets.font1;
        cellStyle.fontColor = normalColor;
    }

    public void initTableVals(PosParams pos) {
        startx = Utils.adjustX(pos.startx);
        starty = Utils.adjustY(pos.starty);
        cellWidth = Utils.adjustWid1(pos.width);
        cellHeight = Utils.adjustHgt1(pos.height);
    }

    public void initchipsPos()
    {
        // The list must hold at least four positions; entries 0 to 3 fill the four slots, and a
        // shorter list throws IndexOutOfBoundsException.
        ArrayList<Vector2> pos = gameTable.getChipPos();
        chipsPos[0] = new Vector2(Utils.adjustX(pos.get(0).x), Utils.adjustY(pos.get(0).y));
        chipsPos[1] = new Vector2(Utils.adjustX(pos.get(1).x), Utils.adjustY(pos.get(1).y));
        chipsPos[2] = new Vector2(Utils.adjustX(pos.get(2).x), Utils.adjustY(pos.get(2).y));
        chipsPos[3] = new Vector2(Utils.adjustX(pos.get(3).x), Utils.adjustY(pos.get(3).y));
    }

    public void fillTable()
    {
        cells = new Cell[total_numbers];
        // Rows are rounded up so a short last row still gets space, e.g. 90 numbers at 10 per row
        // give 9 rows.
        int total_rows = (int) Math.ceil((double)total_numbers / num_cells_in_a_row);
        for (int i = 0; i < cells.length; i++) {

            TableCell lbl;
            cells[i] = lbl = new TableCell(this, cellWidth, cellHeight);
            lbl.number_text = (i+1);

            lbl.setLabelText();
            float posx = ((i % num_cells_in_a_row) * cellWidth);
            // Rows are counted from the top, so number 1 sits top-left: with 9 rows, i = 15 lands
            // in column 5 at y = 7 * cellHeight.
            float posy = ((total_rows - 1 - i / num_cells_in_a_row) * cellHeight);

            lbl.setSize(cellWidth, cellHeight);
            lbl.setPosition(posx,posy);

            table.addActor(lbl);
        }
        table.setPosition(startx, starty);
        PlayingScreen.stageButtons.addActor(table);
    }
    public void markANumber(int number) {

        // Numbers are 1-based; anything outside 1..total_numbers is ignored.
        if(number>=1 && number<=total_numbers && cells[number-1]!=null)
            cells[number-1].mark();
    }
    public void setChips(ArrayList<Integer> chipNums)
    {
        // This trims the caller's own list in place down to its first max_chips_visible entries.
        if(chipNums.size() > max_chips_visible) {
            int size = chipNums.size();
            for (int i = max_chips_visible; i < size; i++) {
                chipNums.remove(max_chips_visible);
            }
        }
        ArrayList<Chip> newChips = new ArrayList<Chip>();
        ArrayList<Chip> oldChips = new ArrayList<Chip>();

        for(int i = 0; i<chips.size(); i++)
        {
            Chip chip = chips.get(i);
            oldChips.add(chip);
        }

        //remove anything not in next call
        for (int i = 0; i < chips.size(); i++) {
            Chip c = chips.get(i);
            boolean found = false;
            for (int j = 0; j < chipNums.size(); j++) {
                if (Integer.valueOf(c.number_label.getText().toString()) == chipNums.get(j)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                c.remove();
            } else {
                newChips.add(c);
            }
        }

        chips.clear();

        //adding new chips
        for (int i = chipNums.size() - 1; i >= 0; i--) {

            int chip = chipNums.get(i);
            boolean found = false;
            for (Chip c : newChips) {
                if (Integer.valueOf(c.number_label.getText().toString()) == chip) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                Chip newchip = new Chip(this, chip, getSpriteFromNumber(chip));
                chipbgsCounter++;
                newChips.add(0, newchip);
                chipsGroup.addActor(newchip);
            }
        }

        // Free slots are refilled from the previous chips, including ones removed above, which are
        // put back on stageButtons; continuing the example, 9 returns to give [12, 5, 9].
        if(newChips.size() < max_chips_visible) {
            for (int i = 0; i < oldChips.size(); i++) {
                Chip chip = oldChips.get(i);
                boolean found = false;
                for (int j = 0; j < newChips.size(); j++) {
                    Chip newchip = newChips.get(j);
                    if (Integer.valueOf(chip.number_label.getText().toString()) == Integer.valueOf(newchip.number_label.getText().toString())) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    newChips.add(chip);
                    PlayingScreen.stageButtons.addActor(chip);
                    if(newChips.size()>=max_chips_visible)
                        break;
                }
            }
        }
        for(int i=0;i<newChips.size();i++)
        {
            // Each chip is centred on its slot, and every chip after the first is shrunk to 0.72
            // scale.
            newChips.get(i).setPosition(chipsPos[i].x - newChips.get(i).getWidth()/2, chipsPos[i].y-newChips.get(i).getHeight()/2);
            if(i!=0)
                newChips.get(i).setScale(0.72f);
        }

        this.chips = newChips;
    }
    public void showCalledChip(int num)
    {
        gameTable.screen.pokerTable.powerupPanel.fillPowerUpMeter();
        gameTable.screen.anims.stopAnims(this.chips);
        this.markANumber(num);
        // At capacity the oldest chip is handed to the animator before the new one arrives; this
        // happens even when num is out of range and no chip is then added.
        if(chips.size() >= max_chips_visible)
        {
            Chip lastchip=chips.remove(chips.size()-1);
            gameTable.screen.anims.removeLastChip(lastchip);
        }

        if(num>=1 && num<=total_numbers) {
            Chip newchip = new Chip(this, num, getSpriteFromNumber(num));
            chipbgsCounter++;
            // The new chip starts centred on slot 0; animateChips then moves the whole row.
            newchip.setPosition(chipsPos[0].x-newchip.getWidth()/2, chipsPos[0].y-newchip.getHeight()/2);

            chipsGroup.addActor(newchip);
            chips.add(0, newchip);
            gameTable.screen.anims.animateChips(chips);
        }
    }

    public abstract String getHeaderFromNumber(int num);

    public abstract Sprite getSpriteFromNumber(int num);

    public void cleanUp()
    {
        // If fillTable never ran, cells is null and the second loop throws after the chips are
        // already cleared; the exception goes to ErrorHandler.
        try {
            for(Chip chip : chips)
            {
                chip.clear();
                chip.remove();
            }
            chips.clear();
            chips = null;

            for(Cell cell : cells)
            {
                cell.clear();
                cell.remove();
            }
            cells = null;
        } catch (Throwable e) {
            ErrorHandler.handleException(e);
        }
    }
}
