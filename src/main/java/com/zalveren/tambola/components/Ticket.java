/*
 * Holds one player's ticket as a Table of TicketCells whose rows, columns and column range are set
 * by subclasses in initTableVals and constructCells. fillNumbers fills every cell marked -1 column
 * by column with numbers drawn from the linked TambolaTable. It uses the usedNumbers array so that
 * no number repeats on the ticket, then attaches a click listener to each filled cell. Sizing and
 * scaling calls are sent to the bg image, so the ticket reports its background's size. bingo and
 * busted end play on the ticket and disable its container's claim button. generateTicket picks the
 * concrete ticket class for a game type.
 */
package com.zalveren.tambola.components;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.zalveren.tambola.Assets;
import com.zalveren.tambola.TicketCell;
import com.zalveren.tambola.utils.ErrorHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import org.json.JSONArray;

public abstract class Ticket extends Table {
    protected TicketCell[][] ticket;
    protected TicketContainer container;
    protected TambolaTable table;
    protected Image bg;
    public GameTable gameTable;
    protected int no_of_rows, no_of_columns;
    protected float cellwidth, cellheight;
    /**
     * Width of each column's range of board indices; getRandomNumbersSorted multiplies the column
     * number by it.
     */
    protected int period;
    /**
     * Entry k matches table.cells[k], i.e. number k + 1; 1 means it is already on this ticket.
     */
    protected int[] usedNumbers;
    public Color normalColor = null;
    public Color highlightColor = null;
    public Image bingo, busted;
    public static final int RANDOM_RETRY_COUNT = 10;

    public Ticket(TicketContainer container, TambolaTable table, GameTable t) {
        this.container = container;
        this.table = table;
        gameTable = t;

        usedNumbers = new int[table.total_numbers];
        for (int j = 0; j < usedNumbers.length; j++)
            usedNumbers[j] = 0;
        initTableVals();
        normalColor = Color.WHITE;
        highlightColor = Color.valueOf("ffffffff");
    }

    public void usePowerUp(PowerUP pup) {
        TicketCell powerUpCell = null;
        switch (pup) {
            case SINGLE_DAUB:
                powerUpCell = getCellForPowerUp();
                if (powerUpCell != null) {
                    gameTable.screen.anims.playSound(Assets.s_blast);
                    powerUpCell.playDaubAnim();
                }

                break;
            case DOUBLE_DAUB:
                powerUpCell = getCellForPowerUp();
                if (powerUpCell != null) {
                    gameTable.screen.anims.playSound(Assets.s_blast);
                    powerUpCell.playDaubAnim();
                    TicketCell powerUpCell2 = getCellForPowerUp();
                    // The second pick is independent, so it can return the same cell; in that case
                    // only one cell is daubed.
                    if (powerUpCell2 != null && powerUpCell != powerUpCell2)
                        powerUpCell2.playDaubAnim();
                }
                break;
            default:
                powerUpCell = getCellForPowerUp();
                if (powerUpCell != null) {
                    gameTable.screen.anims.playSound(Assets.s_stick_powerup);
                    powerUpCell.showPowerUp(pup);
                }
                break;
        }
    }

    public TicketCell getCellForPowerUp() {
        ArrayList<Integer> arr = new ArrayList<>();
        // The shuffled indices 0 to 26 are mapped row-major onto the grid, e.g. with 9 columns
        // index 20 becomes row 2, column 2; a row past the end is clamped to the last row.
        for (int i = 0; i < 27; i++) {
            arr.add(i);
        }
        Collections.shuffle(arr);
        while (arr.size() > 0) {
            int ele = arr.remove(0);

            int row = ele / no_of_columns;
            if (row >= no_of_rows)
                row = no_of_rows - 1;
            int column = ele % no_of_columns;
            if (column >= no_of_columns)
                column = no_of_columns - 1;
            // A cell qualifies only if it holds a number, has no power-up yet and is not marked;
            // null means none qualified.
            if (ticket[row][column].number_text > 0 && ticket[row][column].powerUp == null && !ticket[row][column].marked)
                return ticket[row][column];
        }
        return null;
    }

    public abstract void initTableVals();

    public abstract void constructCells(float cellwid, float cellhgt, float padx, float pady, BitmapFont font);

    public abstract void constructCells(float cellwid, float cellhgt, float padx, float pady, BitmapFont font, float labelSize);

    /**
     * Copies only the numbers from a ticket of the same size; it neither adds click listeners nor
     * updates usedNumbers.
     */
    public void populateTicketFrom(Ticket ctrl) {
        for (int i = 0; i < no_of_rows; i++)
            for (int j = 0; j < no_of_columns; j++) {

                ticket[i][j].number_text = ctrl.ticket[i][j].number_text;
                ticket[i][j].setLabelText();
            }
    }

    public void bingo() {
        bingo.setVisible(true);
        gameTable.screen.anims.playSound(Assets.s_win_bingo);
        gameTable.screen.anims.animateBusted(bingo);

        for (int i = 0; i < no_of_rows; i++)
            for (int j = 0; j < no_of_columns; j++)
                ticket[i][j].setTouchable(Touchable.disabled);
        container.claimButton.setColor(Color.valueOf("5353537f"));
        container.disableClaim();
    }

    public void busted(String sound) {
        busted.setVisible(true);
        gameTable.screen.anims.playSound(sound);
        gameTable.screen.anims.animateBusted(busted);

        for (int i = 0; i < no_of_rows; i++)
            for (int j = 0; j < no_of_columns; j++) {
                ticket[i][j].setTouchable(Touchable.disabled);
                ticket[i][j].setColor(Color.valueOf("5353537f"));
            }
        // The greyed colour is applied to the cells, the ticket background, the container
        // background and the claim button.
        bg.setColor(Color.valueOf("5353537f"));
        container.bg.setColor(Color.valueOf("5353537f"));
        container.claimButton.setColor(Color.valueOf("5353537f"));
        container.disableClaim();
    }

    /**
     * These overrides size and scale the bg image instead of the Table; any exception, such as bg
     * not yet being set, is passed to ErrorHandler.
     */
    @Override
    public void setSize(float width, float height) {
        setWidth(width);
        setHeight(height);
    }

    @Override
    public void setWidth(float width) {
        try {
            bg.setWidth(width);
        } catch (Throwable e) {
            ErrorHandler.handleException(e);
        }
    }

    @Override
    public void setHeight(float height) {
        try {
            bg.setHeight(height);
        } catch (Throwable e) {
            ErrorHandler.handleException(e);
        }
    }

    @Override
    public void setScale(float scaleX, float scaleY) {
        setScaleX(scaleX);
        setScaleY(scaleY);
    }

    @Override
    public void setScaleX(float scale) {
        try {
            bg.setScaleX(scale);
        } catch (Throwable e) {
            ErrorHandler.handleException(e);
        }
    }

    @Override
    public void setScaleY(float scale) {
        try {
            bg.setScaleY(scale);
        } catch (Throwable e) {
            ErrorHandler.handleException(e);
        }
    }

    /**
     * Unlike the setters these are not guarded, so bg must exist before layout asks for sizes.
     */
    @Override
    public float getPrefWidth() {
        return bg.getPrefWidth();
    }

    @Override
    public float getPrefHeight() {
        return bg.getPrefHeight();
    }

    @Override
    public float getWidth() {
        return bg.getWidth();
    }

    @Override
    public float getHeight() {
        return bg.getHeight();
    }

    public ArrayList<Integer> getRandomNumbersSorted(boolean isSortedNeeded, int count, int col) {
        ArrayList<Integer> numbers = new ArrayList<>();
        // The range is [min, max) in board indices; with period 10 and 9 columns on a 90 ticket,
        // column 1 uses indices 0 to 8 (numbers 1 to 9), column 2 uses 9 to 18 (numbers 10 to 19),
        // and column 9 uses 79 to 89 (numbers 80 to 90).
        int min = (col - 1) * period;
        int max = col * period;

        if (this instanceof Tambola90Ticket) {
            if (col == 1) {
                max--;
            } else if (col == no_of_columns) {
                min--;
            } else {
                min--;
                max--;
            }
        }
        numbers.addAll(getRandomNumbers(min, max, count));
        if (isSortedNeeded) {
            Collections.sort(numbers);
        }
        return numbers;
    }

    public ArrayList<Integer> getRandomNumbers(int min, int max, int count) {
        ArrayList<Integer> nums = new ArrayList<>();
        Random rand = new Random();
        do {
            // max is exclusive, and repeated indices are skipped, so the loop only ends once count
            // unused numbers are found; they are returned in draw order.
            int index = min + rand.nextInt(max - min);
            if (usedNumbers[index] == 0) {
                usedNumbers[index] = 1;
                nums.add(table.cells[index].number_text);
            }
        } while (nums.size() < count);
        return nums;
    }

    /**
     * It tries up to RANDOM_RETRY_COUNT random indices in [min, max), then scans for the first
     * free one; if every index is used it marks and returns min anyway. An empty range returns 0
     * and marks nothing.
     */
    public int getRandomIndex(int min, int max) {
        int index = 0;
        if (min < max) {
            int counter = 0;
            do {
                index = (int) (min + Math.random() * (max - min));
                if (usedNumbers[index] == 0) {
                    usedNumbers[index] = 1;
                    break;
                }
                counter++;
            } while (counter < RANDOM_RETRY_COUNT);
            if (counter >= RANDOM_RETRY_COUNT) {
                for (int i = min; i < max; i++) {
                    if (usedNumbers[i] == 0) {
                        usedNumbers[i] = 1;
                        return i;
                    }
                }
            } else {
                return index;
            }
            usedNumbers[min] = 1;
            return min;
        }
        return index;
    }

    public void fillNumbers(boolean isSortingNeeded) {

        int index;
        int count, num, index1;
        ArrayList<Integer> numbers;
        ArrayList<Integer> numbersUsed = new ArrayList<Integer>();

        for (int i = 0; i < no_of_columns; i++) {

            count = 0;
            for (int j = 0; j < no_of_rows; j++) {

                // -1 marks a cell that subclasses left to be filled; other values stay as they
                // are.
                if (ticket[j][i].number_text == -1)
                    count++;
            }
            // Columns are 1-based for the range calculation, and exactly as many numbers are drawn
            // as there are empty cells in the column.
            numbers = getRandomNumbersSorted(isSortingNeeded, count, i + 1);
            index = 0;
            for (int j = 0; j < no_of_rows; j++) {

                if (ticket[j][i].number_text == -1) {

                    index1 = index++;
                    num = numbers.get(index1);
                    ticket[j][i].number_text = num;
                    numbersUsed.add(num);
                    ticket[j][i].setLabelText();
                    // Only the newly filled cells get a listener, so cells that already held a
                    // number stay without one.
                    CellClickListener lsnr = new CellClickListener(gameTable.screen, ticket[j][i]);
                    ticket[j][i].addListener(lsnr);
                }
            }
        }
    }

    public void printArray(ArrayList<Integer> numbers, String text) {

    }

    /**
     * Returns the first cell holding num in row-major order, or null if the ticket lacks it.
     */
    public TicketCell getCellFromNumber(int num) {

        for (int i = 0; i < no_of_rows; i++)
            for (int j = 0; j < no_of_columns; j++)
                if (ticket[i][j].number_text == num)
                    return ticket[i][j];
        return null;
    }

    public void printTicket() {

    }

    /**
     * Values are written row by row, and empty cells are included, so the array length is always
     * rows times columns.
     */
    public JSONArray getTicketJsonArray() {

        JSONArray arr = new JSONArray();
        for (int i = 0; i < ticket.length; i++)
            for (int j = 0; j < ticket[i].length; j++)
                arr.put(ticket[i][j].number_text);
        return arr;
    }

    public static Ticket generateTicket(TicketContainer container, TambolaGameType type, TambolaTable table, GameTable t, boolean populate, int playerNum) {

        Ticket ticket = null;
        // A type with no case here returns null.
        switch (type) {

            case TAMBOLA_75:
                ticket = new Tambola75Ticket(container, table, t, populate, playerNum);
                break;
            case TAMBOLA_90:
                ticket = new Tambola90Ticket(container, table, t, populate, playerNum);
                break;
        }
        return ticket;
    }
}
