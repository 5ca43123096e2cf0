/*
 * Lists the power-up kinds; each constant has a mutable id and ticket that every user of that
 * constant shares.
 */
package com.zalveren.tambola.components;

public enum PowerUP
{
	COIN_SQUARE, SINGLE_DAUB, DOUBLE_DAUB, INSTANT_WIN, GIFT_SQUARE, DOUBLE_WIN;
	public int id = 0,ticket = 0;
	public void setId(int i)
	{
		id = i;
	}
	public void setTicket(int t)
	{
		ticket = t;
	}
}
