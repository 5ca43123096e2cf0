/*
 * Holds one prize rule: its name, payout and claimed flag.
 */
package com.zalveren.tambola.components;

public class Rule {
	public String name = "";
	public long prize = 0;
	public boolean claimed = false;
	
	public Rule(String name,long prize){
		this.name = name;
		this.prize = prize;
	}
}
