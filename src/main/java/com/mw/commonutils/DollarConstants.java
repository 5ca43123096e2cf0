package com.mw.commonutils;

/**
 * The currency prefix put before coin amounts. dollarSign is used with the game fonts and
 * dollarSignCopy in plain dialogs; it must stay usable inside a MessageFormat pattern (no ' or {)
 * and exist in the game's bitmap fonts.
 */
public class DollarConstants {
	public static final String dollarSign = "$";
	public static final String dollarSignCopy = dollarSign;
}
