package com.zalveren.tambola.components;

import java.util.HashMap;

/**
 * Class implements the evaluation of the rules for the tambola game.
 * Each rule when satisfied by the tambola ticket will have a prize set for it.
 */

public abstract class TicketEvaluator {
	protected TambolaTable table;
	// prizes of the known rules, keyed by rule name
	protected HashMap<String, Long> prizes; 
	
	/**
	 * Keeps the table and prize map as passed, without copying. Later changes to the map through
	 * either reference are seen by both.
	 */
	public TicketEvaluator(TambolaTable t, HashMap<String, Long> p) {
		table = t;
		prizes = p;
	}
	/**
	 * Function to set all possible rules.
	 */
	public abstract void prepareRules();
	
	/**
	 * A function to evaluate if a given rule is satisfied by the ticket.
	 * @param ruleName name of the rule
	 * @param t ticket to evaluate
	 * @return true if the rule is satisfied
	 */
	public abstract boolean evalRule(String ruleName, Ticket t);
	
	/**
	 * A function that claims prize for a given rule.
	 * @param ruleName name of the rule
	 * @param t ticket claiming the prize
	 */
	public abstract void claimRule(String ruleName, Ticket t);
}
