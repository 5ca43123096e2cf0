/*
 * Decides whether a 75-ball ticket has a bingo against the board of called numbers, and counts the
 * bingos claimed. evalRule ORs five pattern checks: any full row, any full column, either
 * diagonal, or the four corners. Each check treats a numbered cell as done only when the board
 * entry for that number (table.cells[number-1]) is marked and the ticket cell itself is daubed;
 * cells holding 0 or less are skipped. claimRule only increments a counter, and getRulesLeft
 * subtracts that counter from TOTAL_BINGOS. Because TOTAL_BINGOS is static, its value is shared by
 * every evaluator, and prepareRules sets it to 5 from the constructor.
 */
package com.zalveren.tambola.components;

import com.zalveren.tambola.server.ChannelCommunicator;

import java.util.HashMap;

public class T75TicketEvaluator extends TicketEvaluator {
    
    /**
     * Static, so every instance sees one value; it starts at 1 and becomes 5 as soon as any
     * evaluator is constructed, since the constructor calls prepareRules.
     */
    public static int TOTAL_BINGOS = 1;
    
    
    private Rule rule;
    /**
     * Number of bingos claimed through claimRule or set through setClaimed; getRulesLeft subtracts
     * it from TOTAL_BINGOS.
     */
    private int totalClaimed = 0;
    
    public T75TicketEvaluator(TambolaTable table, HashMap<String, Long> prizes) {
        super(table, prizes);
        
        prepareRules();
    }
    
    @Override
    public void prepareRules() {
        // Overwrites the shared static for every instance; the BINGO rule gets a fixed prize of
        // 100 rather than a value from the prizes map.
        TOTAL_BINGOS = 5;
        rule = new Rule(ChannelCommunicator.BINGO, 100L);
    }

    @Override
    public boolean evalRule(String rule, Ticket t) {
        // Any one completed pattern is enough and the checks short-circuit in this order; the rule
        // argument is not consulted.
        return satisfiedHorizontalLine(t) != -1
                || satisfiedVerticalLine(t) != -1
                || diagonal1(t)
                || diagonal2(t)
                || fourCorners(t);
    }

    @Override
    public void claimRule(String rule, Ticket t) {
        // Counts every call regardless of rule name or ticket; no pattern is checked again here.
        totalClaimed++;
    }
    
    /* Returns the index of the first horizontal line whose numbered cells
     are all marked, or -1 if there is none.
    */ 
    public int satisfiedHorizontalLine(Ticket t) {
        // Scans row by row; the inner loop breaks at the first numbered cell that is not both
        // called on the board and daubed on the ticket. For example, number_text 17 looks up
        // table.cells[16].
        for (int i = 0; i < t.no_of_rows; i++) {
            boolean flag = true;
            for (int j = 0; j < t.no_of_columns; j++) {
                // Cells holding 0 or a negative value carry no number, so they never fail a line;
                // this lets the free centre cell of a 75-ball ticket count as done.
                if (t.ticket[i][j].number_text > 0) {
                    if (!(table.cells[t.ticket[i][j].number_text - 1].marked
                            && t.ticket[i][j].marked)) {
                        flag = false;
                        break;
                    }
                } 
            }
            if (flag) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Same test as the horizontal scan with the indices swapped: the outer loop walks columns and
     * returns the first column whose numbered cells are all called and daubed, or -1.
     */
    public int satisfiedVerticalLine(Ticket t) {
        for (int i = 0; i < t.no_of_columns; i++) {
            boolean flag = true;
            for (int j = 0; j < t.no_of_rows; j++) {
                if (t.ticket[j][i].number_text > 0) {
                    if (!(table.cells[t.ticket[j][i].number_text - 1].marked
                            && t.ticket[j][i].marked)) {
                        flag = false;
                        break;
                    }
                }
            }
            if (flag) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Checks the main diagonal from (0,0) to (4,4), with positions fixed for a 5x5 grid; returns
     * false at the first numbered cell that is not both called and daubed.
     */
    public boolean diagonal1(Ticket t) {
        boolean result = false;
        try {
            if (t.ticket[0][0].number_text > 0) {
                if (!(table.cells[t.ticket[0][0].number_text - 1].marked
                        && t.ticket[0][0].marked)) {
                    return result;
                }
            }
            if (t.ticket[1][1].number_text > 0) {
                if (!(table.cells[t.ticket[1][1].number_text - 1].marked
                        && t.ticket[1][1].marked)) {
                    return result;
                }
            }
            if (t.ticket[2][2].number_text > 0) {
                if (!(table.cells[t.ticket[2][2].number_text - 1].marked
                        && t.ticket[2][2].marked)) {
                    return result;
                }
            }
            if (t.ticket[3][3].number_text > 0) {
                if (!(table.cells[t.ticket[3][3].number_text - 1].marked
                        && t.ticket[3][3].marked)) {
                    return result;
                }
            }
            if (t.ticket[4][4].number_text > 0) {
                if (!(table.cells[t.ticket[4][4].number_text - 1].marked
                        && t.ticket[4][4].marked)) {
                    return result;
                }
            }
        } catch (Throwable e) {
        }

        return true;
    }

    /**
     * Checks the anti-diagonal from (0,4) to (4,0) with the same per-cell test as diagonal1,
     * including the shared centre cell (2,2).
     */
    public boolean diagonal2(Ticket t) {
        boolean result = false;
        try {
            if (t.ticket[0][4].number_text > 0) {
                if (!(table.cells[t.ticket[0][4].number_text - 1].marked
                        && t.ticket[0][4].marked)) {
                    return result;
                }
            }
            if (t.ticket[1][3].number_text > 0) {
                if (!(table.cells[t.ticket[1][3].number_text - 1].marked
                        && t.ticket[1][3].marked)) {
                    return result;
                }
            }
            if (t.ticket[2][2].number_text > 0) {
                if (!(table.cells[t.ticket[2][2].number_text - 1].marked
                        && t.ticket[2][2].marked)) {
                    return result;
                }
            }
            if (t.ticket[3][1].number_text > 0) {
                if (!(table.cells[t.ticket[3][1].number_text - 1].marked
                        && t.ticket[3][1].marked)) {
                    return result;
                }
            }
            if (t.ticket[4][0].number_text > 0) {
                if (!(table.cells[t.ticket[4][0].number_text - 1].marked
                        && t.ticket[4][0].marked)) {
                    return result;
                }
            }
        } catch (Throwable e) {
        }

        return true;
    }

    /**
     * Corner positions come from no_of_rows and no_of_columns rather than fixed indices; a corner
     * holding no number counts as satisfied.
     */
    public boolean fourCorners(Ticket t) {
        if (t.ticket[0][0].number_text > 0) {
            if (!(table.cells[t.ticket[0][0].number_text - 1].marked
                    && t.ticket[0][0].marked)) {
                return false;
            }
        }
        if (t.ticket[0][t.no_of_columns - 1].number_text > 0) {
            if (!(table.cells[t.ticket[0][t.no_of_columns - 1].number_text - 1].marked
                    && t.ticket[0][t.no_of_columns - 1].marked)) {
                return false;
            }
        }
        if (t.ticket[t.no_of_rows - 1][0].number_text > 0) {
            if (!(table.cells[t.ticket[t.no_of_rows - 1][0].number_text - 1].marked
                    && t.ticket[t.no_of_rows - 1][0].marked)) {
                return false;
            }
        }
        if (t.ticket[t.no_of_rows - 1][t.no_of_columns - 1].number_text > 0) {
            if (!(table.cells[t.ticket[t.no_of_rows - 1][t.no_of_columns - 1].number_text - 1].marked
                    && t.ticket[t.no_of_rows - 1][t.no_of_columns - 1].marked)) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Replaces the claim count directly; no range check is made here.
     */
    public void setClaimed(int tc) {
        totalClaimed = tc;
    }
    
    public int getRulesLeft() {
        // Clamps at zero: with TOTAL_BINGOS at 5, 3 claims give 2, while 7 claims give 0 instead
        // of -2.
        int t = TOTAL_BINGOS - totalClaimed;
        if(t < 0) t = 0;
        return t;
    }
}
