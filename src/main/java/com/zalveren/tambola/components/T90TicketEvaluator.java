/*
 * Evaluates the prize rules of a 90-ball ticket against the board of called numbers. prepareRules,
 * run from the constructor, builds one Rule per prize name from the prizes map in a fixed order.
 * evalRule sends a rule name to its matching check, and claimRule flags that rule as claimed in
 * rulesSet. Every check treats a numbered cell as done only when the board entry
 * table.cells[number-1] is marked and the ticket cell is daubed; the four-corners and early-five
 * checks also accept struck-off cells.
 */
package com.zalveren.tambola.components;

import com.zalveren.tambola.TicketCell;
import com.zalveren.tambola.server.ChannelCommunicator;
import com.zalveren.tambola.utils.ErrorHandler;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Represents evaluation of rules of 90 ticket games, like top line, last line,
 * full house etc.
 * 
 */
public class T90TicketEvaluator extends TicketEvaluator {
    
    /**
     * Filled by prepareRules; claimRule sets the claimed flag on entries here, so a name that is
     * not in the list changes nothing.
     */
    protected ArrayList<Rule> rulesSet = new ArrayList<Rule>();
    
    public T90TicketEvaluator(TambolaTable table, HashMap<String, Long> prizes) {
        super(table, prizes);
        
        prepareRules();
    }
    
    /**
     * Constructs the rules one by one using the prizes map values as the
     * prize of each rule.
     */
    @Override
    public void prepareRules() {
        // A prize name missing from the map makes get return null and longValue throw. The catch
        // hands the error to ErrorHandler; rules built before that point stay in rulesSet, and
        // later ones are never added.
        try {
            Rule topLineRule = new Rule(ChannelCommunicator.TOP_LINE, 
                    prizes.get(ChannelCommunicator.TOP_LINE).longValue());
            rulesSet.add(topLineRule);
            
            Rule lastLineRule = new Rule(ChannelCommunicator.LAST_LINE, 
                    prizes.get(ChannelCommunicator.LAST_LINE).longValue());
            rulesSet.add(lastLineRule);
            
            Rule middleLineRule = new Rule(ChannelCommunicator.MIDDLE_LINE, 
                    prizes.get(ChannelCommunicator.MIDDLE_LINE).longValue());
            rulesSet.add(middleLineRule);
            
            Rule fourCornersRule = new Rule(ChannelCommunicator.FOUR_CORNERS, 
                    prizes.get(ChannelCommunicator.FOUR_CORNERS).longValue());
            rulesSet.add(fourCornersRule);
            
            Rule earlyFiveRule = new Rule(ChannelCommunicator.EARLY_FIVE, 
                    prizes.get(ChannelCommunicator.EARLY_FIVE).longValue());
            rulesSet.add(earlyFiveRule);
            
            Rule fullHouseRule = new Rule(ChannelCommunicator.FULL_HOUSE, 
                    prizes.get(ChannelCommunicator.FULL_HOUSE).longValue());
            rulesSet.add(fullHouseRule);
        } catch(Throwable e) {
            ErrorHandler.handleException(e);
        }
    }

    @Override
    public boolean evalRule(String rule, Ticket t) {
        // Matches the name against the six known prize names by string equality; any other name
        // yields false.
        return ChannelCommunicator.TOP_LINE.equals(rule) 
                        ? isTopLine(t) 
                    : ChannelCommunicator.LAST_LINE.equals(rule) 
                        ? isLastLine(t)
                        : ChannelCommunicator.MIDDLE_LINE.equals(rule) 
                            ? isMiddleLine(t)
                        :  ChannelCommunicator.FOUR_CORNERS.equals(rule)
                            ? isFourCorners(t)
                        : ChannelCommunicator.EARLY_FIVE.equals(rule) 
                            ? isEarlyFive(t)
                        : ChannelCommunicator.FULL_HOUSE.equals(rule)
                            ? isFullHouse(t)
                        : 
                        false;
    }
    
    @Override
    public void claimRule(String rule, Ticket t) {
        // Walks the whole list without breaking, so if two rules share a name both become claimed;
        // a rule already claimed is left as it is.
        for(Rule r : rulesSet) {
            if(!r.claimed && r.name.equals(rule)) {
                r.claimed = true;
            }
        }
    }
    
    public boolean isMiddleLine(Ticket t) {
        boolean result = true;
        
        try {
            for(int j=0; j<t.no_of_columns; j++) {
                // Row 1 is the middle of the three-row ticket; cells holding 0 or less are
                // skipped.
                if(t.ticket[1][j].number_text > 0) {
                    if(!(table.cells[t.ticket[1][j].number_text-1].marked
                            && t.ticket[1][j].marked)) {
                        return false;
                    }
                }
            }
        } catch(Throwable e) {}
        
        return result;
    }
    
    public boolean isFourCorners(Ticket t) {
        boolean result = false;
        
        TicketCell topLeft = null;
        TicketCell topRight = null;
        TicketCell bottomLeft = null;
        TicketCell bottomRight = null;
        
        // Finds the leftmost and rightmost cells in the top and bottom rows that hold a number or
        // are struck off; those cells, not the grid corners, are the corners. For example, top-row
        // numbers in columns 1, 3, 4, 6 and 8 give topLeft in column 1 and topRight in column 8.
        for(int i=0; i<t.no_of_columns; i++) {
            if(t.ticket[0][i].number_text > 0 || t.ticket[0][i].strikedOff) {
                if(topLeft == null)
                    topLeft = t.ticket[0][i];
                topRight = t.ticket[0][i];
            }
            
            if(t.ticket[t.no_of_rows-1][i].number_text > 0 || t.ticket[t.no_of_rows-1][i].strikedOff) {
                if(bottomLeft == null)
                    bottomLeft = t.ticket[t.no_of_rows-1][i];
                bottomRight = t.ticket[t.no_of_rows-1][i];
            }
        }
        
        // Each corner passes if it is struck off, or if it is both called on the board and daubed;
        // strikedOff is tested first, so the board lookup is skipped for struck-off cells.
        if((topLeft.strikedOff || (table.cells[topLeft.number_text-1].marked 
                && topLeft.marked)) && 
                (topRight.strikedOff || (table.cells[topRight.number_text-1].marked 
                && topRight.marked)) &&
                (bottomLeft.strikedOff || (table.cells[bottomLeft.number_text-1].marked 
                && bottomLeft.marked)) &&
                (bottomRight.strikedOff || (table.cells[bottomRight.number_text-1].marked 
                && bottomRight.marked)) 
                ) {
            result = true;
        }
        
        return result;
    }
    
    public boolean isEarlyFive(Ticket t) {
        int callCount = 0;
        
        for(int i=0; i<t.no_of_rows; i++) {
            for(int j=0; j<t.no_of_columns; j++) {
                // A cell counts if it is struck off, or if it holds a number that is called and
                // daubed; the scan returns true as soon as the fifth such cell is found, going row
                // by row from the top.
                if(t.ticket[i][j].strikedOff ||
                        (t.ticket[i][j].number_text > 0
                        && table.cells[t.ticket[i][j].number_text-1].marked
                        && t.ticket[i][j].marked)) {
                    callCount++;
                    if(callCount >= 5) 
                        return true;
                }
            }
        }
        
        return false;
    }
    
    public boolean isFullHouse(Ticket t) {
        for(int i=0; i<t.no_of_rows; i++) {
            for(int j=0; j<t.no_of_columns; j++) {
                // Every numbered cell on the ticket must be called and daubed; blank cells are
                // skipped and the first miss returns false.
                if(t.ticket[i][j].number_text > 0) {
                    if(!(table.cells[t.ticket[i][j].number_text-1].marked
                            && t.ticket[i][j].marked)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public boolean isTopLine(Ticket t) {
        boolean result = false;
        
        // The top line is row 0; returns false at the first numbered cell that is not both called
        // and daubed.
        for(int j=0; j<t.no_of_columns; j++) {
            if(t.ticket[0][j].number_text > 0) {
                if(!(table.cells[t.ticket[0][j].number_text-1].marked
                        && t.ticket[0][j].marked)) {
                    return result;
                }
            } 
        }
        result = true;
        
        return result;
    }
    
    public boolean isLastLine(Ticket t) {
        boolean result;
        
        for(int j=0; j<t.no_of_columns; j++) {
            // The last line is the row at no_of_rows-1, with the same per-cell test as the top
            // line.
            if(t.ticket[t.no_of_rows-1][j].number_text > 0) {
                if(!(table.cells[t.ticket[t.no_of_rows-1][j].number_text-1].marked
                        && t.ticket[t.no_of_rows-1][j].marked)) {
                    result = false;
                    return result;
                }
            } 
        }
        result = true;
        
        return result;
    }
}
