/*
 * Tests how tickets are filled and how claims are judged, using boards and tickets built by
 * BareGame without their GL-bound constructors. A number counts for a claim when it is called on
 * the board (markANumber) and its ticket cell is marked, or when the cell is struck off by a
 * power-up. callAndDaub, daub and strikeOff set up those three cases, and the evaluators' evalRule
 * then reads the board and the cells at the moment it is asked. Two further tests cover choosing a
 * cell for a power-up and removing a daub animation once its frames end.
 */
package com.zalveren.tambola.components;

import static com.zalveren.tambola.components.BareGame.board;
import static com.zalveren.tambola.components.BareGame.ticket;
import static com.zalveren.tambola.server.ChannelCommunicator.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.zalveren.tambola.Assets;
import com.zalveren.tambola.TicketCell;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/**
 * The tickets a round deals (populateTicket) and the rules a claim is judged by
 * (T90TicketEvaluator, T75TicketEvaluator), on the real classes without their GL-bound
 * constructors (BareGame). A number counts when called on the board and daubed on the ticket.
 */
public class TicketRulesTest {
    /** Five numbers a row, every column used; the bottom row ends before the last column. */
    static final int[][] T90 = { { 4, 0, 22, 0, 41, 0, 63, 0, 85 }, { 0, 13, 0, 35, 0, 57, 0, 72, 88 },
        { 9, 0, 27, 39, 0, 59, 0, 78, 0 } };
    /**
     * Column c holds numbers from c*15+1 to c*15+15 (column 2: 31 to 45), and the centre cell is
     * 0, the free space.
     */
    static final int[][] T75 = { { 3, 18, 33, 48, 63 }, { 7, 20, 41, 52, 70 }, { 11, 25, 0, 55, 66 },
        { 1, 29, 38, 60, 74 }, { 15, 16, 45, 49, 61 } };

    /** Prizes play no part in judging a claim. */
    private static final HashMap<String, Long> PRIZES = new HashMap<String, Long>();
    /**
     * JUnit builds a new instance for each test, so every test starts with a fresh board on which
     * nothing has been called.
     */
    private final Tambola90Table board90 = board(Tambola90Table.class, 90);
    /**
     * The evaluator reads board90, so numbers called on board90 later in a test are seen by later
     * evalRule calls.
     */
    private final T90TicketEvaluator rules90 = new T90TicketEvaluator(board90, PRIZES);

    @Test
    public void ninetyBallTicketsHaveFiveNumbersARowInTheirColumnsRangesAndUseEveryColumn() {
        for (int n = 0; n < 300; n++) {
            Tambola90Ticket t = ticket(Tambola90Ticket.class, board90, null);
            t.populateTicket();
            Set<Integer> seen = new HashSet<Integer>();
            int[] inRow = new int[3];
            for (int col = 0; col < 9; col++) {
                // Column 0 covers 1 to 9, column 8 covers 80 to 90, and any other column covers
                // col*10 to col*10+9 (column 3: 30 to 39); last holds the previous number found in
                // the column.
                int low = col == 0 ? 1 : col * 10, high = col == 8 ? 90 : col * 10 + 9, last = 0;
                for (int row = 0; row < 3; row++) {
                    int number = t.ticket[row][col].number_text;
                    // A 0 is a blank cell: it counts toward neither the row nor the column.
                    if (number == 0)
                        continue;
                    inRow[row]++;
                    // number > last requires the numbers in a column to rise from top to bottom.
                    assertTrue(number + " in column " + col, number >= low && number <= high && number > last);
                    assertTrue("once only: " + number, seen.add(number));
                    last = number;
                }
                // last stays 0 only if the column has no number at all.
                assertTrue("column " + col + " used", last > 0);
            }
            // Five numbers in each of the three rows, so 15 in all.
            assertEquals("numbers a row", "[5, 5, 5]", java.util.Arrays.toString(inRow));
        }
    }

    @Test
    public void seventyFiveBallTicketsHaveTheirColumnsRangesAndAFreeCentre() {
        for (int n = 0; n < 300; n++) {
            Tambola75Ticket t = ticket(Tambola75Ticket.class, board(Tambola75Table.class, 75), null);
            t.populateTicket();
            Set<Integer> seen = new HashSet<Integer>();
            for (int row = 0; row < 5; row++)
                for (int col = 0; col < 5; col++) {
                    int number = t.ticket[row][col].number_text;
                    // The centre [2][2] must be blank; any other cell must lie in its column's
                    // range, and seen.add fails if a number is repeated.
                    if (row == 2 && col == 2)
                        assertEquals("free centre", 0, number);
                    else
                        assertTrue(number + " in column " + col,
                            number > col * 15 && number <= col * 15 + 15 && seen.add(number));
                }
        }
    }

    @Test
    public void earlyFiveCountsNumbersCalledAndDaubedAndStruckOffCells() {
        Ticket t = ticket(Tambola90Ticket.class, board90, T90);
        // Four numbers are called and daubed; 13 is only daubed, so the fifth daub does not count
        // yet.
        callAndDaub(t, 4, 22, 41, 63);
        daub(t, 13);
        assertFalse("13 daubed but not called", rules90.evalRule(EARLY_FIVE, t));
        // Calling 13 afterwards is enough, because the evaluator checks the board when it is
        // asked.
        board90.markANumber(13);
        assertTrue(rules90.evalRule(EARLY_FIVE, t));

        Ticket other = ticket(Tambola90Ticket.class, board90, T90);
        callAndDaub(other, 4, 22, 41);
        // A struck-off cell counts without being called, but three called numbers and one
        // struck-off number make only four.
        strikeOff(other, 35);
        assertFalse(rules90.evalRule(EARLY_FIVE, other));
        strikeOff(other, 59);
        assertTrue("a power-up daub counts", rules90.evalRule(EARLY_FIVE, other));
    }

    @Test
    public void eachLineNeedsAllItsNumbersCalledAndDaubed() {
        String[] lines = { TOP_LINE, MIDDLE_LINE, LAST_LINE };
        for (int row = 0; row < 3; row++) {
            // A new board and evaluator for each row, so numbers called for one row do not carry
            // over to the next.
            Tambola90Table board = board(Tambola90Table.class, 90);
            T90TicketEvaluator rules = new T90TicketEvaluator(board, PRIZES);
            Ticket t = ticket(Tambola90Ticket.class, board, T90);
            for (TicketCell c : t.ticket[row])
                if (c.number_text > 0)
                    callAndDaub(t, c.number_text);
            t.ticket[row][row].marked = false; // 4, 13, 27: called, not daubed
            assertFalse(lines[row] + " with a number not daubed", rules.evalRule(lines[row], t));
            t.ticket[row][row].marked = true;
            // Only the line claim for the completed row holds; the other two rows have nothing
            // called.
            for (int other = 0; other < 3; other++)
                assertEquals(lines[other] + " after row " + row, other == row, rules.evalRule(lines[other], t));
        }
    }

    @Test
    public void fourCornersAreTheFirstAndLastNumbersOfTheTopAndBottomRows() {
        Ticket t = ticket(Tambola90Ticket.class, board90, T90);
        // 88 is the last number of the middle row, not of the bottom row; the bottom row's last
        // cell is blank, so its last number is 78 in column 7, and the claim fails until 78 is
        // called.
        callAndDaub(t, 4, 85, 9, 88);
        daub(t, 78);
        assertFalse("78 daubed but not called", rules90.evalRule(FOUR_CORNERS, t));
        board90.markANumber(78);
        assertTrue(rules90.evalRule(FOUR_CORNERS, t));

        Ticket other = ticket(Tambola90Ticket.class, board90, T90);
        callAndDaub(other, 85, 9);
        strikeOff(other, 4);
        strikeOff(other, 78);
        // 4 and 78 are struck off, never called, and still complete the corners.
        assertTrue("struck-off corners count", rules90.evalRule(FOUR_CORNERS, other));
    }

    @Test
    public void fullHouseNeedsEveryNumberCalledAndDaubedOrStruckOff() {
        Ticket t = ticket(Tambola90Ticket.class, board90, T90);
        // 14 of the 15 numbers are called and daubed, leaving 88 daubed but not called.
        callAndDaub(t, 4, 22, 41, 63, 85, 13, 35, 57, 72, 9, 27, 39, 59, 78);
        daub(t, 88);
        assertFalse("88 not called", rules90.evalRule(FULL_HOUSE, t));
        // Striking off 88 makes it count even though it was never called.
        strikeOff(t, 88);
        assertTrue(rules90.evalRule(FULL_HOUSE, t));
    }

    @Test
    public void seventyFiveBallBingoIsAnyRowColumnDiagonalOrTheFourCornersAndARoundHasFive() {
        // two rows and two columns (the second of each across the free centre), both diagonals, the corners
        int[][] patterns = { { 3, 18, 33, 48, 63 }, { 11, 25, 55, 66 }, { 18, 20, 25, 29, 16 }, { 33, 41, 38, 45 },
            { 3, 20, 60, 61 }, { 63, 52, 29, 15 }, { 3, 63, 15, 61 } };
        // Each pattern is daubed in full but its last number is left uncalled, so the claim must
        // fail until that number is called; patterns crossing the centre list four numbers because
        // the free centre completes them.
        for (int[] pattern : patterns) {
            Tambola75Table board = board(Tambola75Table.class, 75);
            T75TicketEvaluator rules = new T75TicketEvaluator(board, PRIZES);
            Ticket t = ticket(Tambola75Ticket.class, board, T75);
            for (int i = 0; i < pattern.length - 1; i++)
                callAndDaub(t, pattern[i]);
            daub(t, pattern[pattern.length - 1]);
            assertFalse("last of " + pattern[0] + "... not called", rules.evalRule(BINGO, t));
            board.markANumber(pattern[pattern.length - 1]);
            assertTrue("pattern from " + pattern[0], rules.evalRule(BINGO, t));
        }
        // A new evaluator; each pass checks getRulesLeft and then records one more BINGO claim.
        T75TicketEvaluator rules = new T75TicketEvaluator(board(Tambola75Table.class, 75), PRIZES);
        // Expected counts are 5, 4, 3, 2, 1, 0, 0: claiming a sixth time leaves it at 0 rather
        // than -1.
        for (int claimed = 0; claimed <= 6; claimed++, rules.claimRule(BINGO, null))
            assertEquals("bingos left after " + claimed, Math.max(5 - claimed, 0), rules.getRulesLeft());
    }

    /** A power-up (daub, coin, gift...) can land on any number of the ticket. */
    @Test
    public void aPowerUpCanLandOnEveryNumberOfANinetyBallTicket() {
        Ticket t = ticket(Tambola90Ticket.class, board90, T90);
        for (TicketCell[] row : t.ticket)
            for (TicketCell only : row) {
                if (only.number_text == 0)
                    continue;
                // Every cell except the chosen one is marked, blank cells included, so exactly one
                // cell on the ticket is unmarked.
                for (TicketCell[] cells : t.ticket)
                    for (TicketCell c : cells)
                        c.marked = c != only;
                assertSame("the one undaubed number " + only.number_text, only, t.getCellForPowerUp());
            }
        // With this cell marked, every cell is marked, so no cell is left for a power-up.
        t.getCellFromNumber(78).marked = true; // the last one left undaubed
        assertNull("all daubed", t.getCellForPowerUp());
    }

    /** The daub animation on a cell ends with its own frames (not the coin animation's). */
    @Test
    public void theDaubAnimationEndsWhenItsOwnFramesDo() {
        // The coin animation is kept so it can be put back, then replaced by a 1 s one: if the
        // daub ended on the coin animation's length, it would still be attached at 0.25 s.
        Animation coins = Assets.goldAnim;
        Assets.goldAnim = new Animation(1f, new TextureRegion()); // 1 s
        // Two frames of 0.1 s each give the daub animation a length of 0.2 s.
        AnimActor daub = new AnimActor(new Animation(0.1f, new TextureRegion(), new TextureRegion())); // 0.2 s
        Group cell = new Group();
        cell.addActor(daub);
        // At 0.1 s the daub animation is still within its 0.2 s.
        daub.act(0.1f);
        daub.draw(null, 1); // no SpriteBatch without GL: drawing the frame fails quietly
        assertSame("still playing", cell, daub.getParent());
        // The total is now 0.25 s: past the daub's 0.2 s but short of the coin animation's 1 s, so
        // removal shows the daub's own length was used.
        daub.act(0.15f);
        daub.draw(null, 1);
        assertNull("removed after its 0.2 s", daub.getParent());
        Assets.goldAnim = coins;
    }

    /** The number is called on the board and the player daubs it on the ticket. */
    private static void callAndDaub(Ticket t, int... numbers) {
        for (int n : numbers) {
            // The number is called on the board first, then marked on the ticket's cell.
            t.table.markANumber(n);
            daub(t, n);
        }
    }

    /** The player's tap on the cell (CellClickListener → TicketCell.mark). */
    private static void daub(Ticket t, int number) {
        t.getCellFromNumber(number).marked = true;
    }

    /** A daub power-up on the cell, as TicketCell.playDaubAnim leaves it. */
    private static void strikeOff(Ticket t, int number) {
        TicketCell c = t.getCellFromNumber(number);
        // Setting number_text to -1 matches what a daub power-up leaves on the cell, so the rules
        // see it as struck off rather than as a plain daub.
        c.strikedOff = true;
        c.number_text = -1;
    }
}
