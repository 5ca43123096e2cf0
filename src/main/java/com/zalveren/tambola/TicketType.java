/*
 * Lists three random bingo ticket types, each storing its own constant name as text, with a lookup
 * from that text back to the constant.
 */
package com.zalveren.tambola;

public enum TicketType
{
	Bingo_30_RANDOM("Bingo_30_RANDOM"),
	Bingo_75_RANDOM("Bingo_75_RANDOM"),
	Bingo_90_RANDOM("Bingo_90_RANDOM");

	private String val;

	TicketType(String val)
	{
		this.val = val;
	}

	public String getTypeDescription()
	{
		return val;
	}

	/**
	 * Matching is exact and case-sensitive; null, empty or unknown text returns null, e.g.
	 * "bingo_90_random".
	 */
	public static TicketType getGameType(String val)
	{
		TicketType type = null;
		if (val != null && val.length() > 0)
		{
			if (val.equals("Bingo_30_RANDOM"))
				type = Bingo_30_RANDOM;
			else if (val.equals("Bingo_75_RANDOM"))
				type = Bingo_75_RANDOM;
			else if (val.equals("Bingo_90_RANDOM"))
				type = Bingo_90_RANDOM;
		}
		return type;
	}
}
