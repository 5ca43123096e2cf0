package com.mw.commonutils;

/**
 * Short names of the currency prefixes of DollarConstants.
 */
public class U {
	public static final String r = DollarConstants.dollarSign;
	public static final String r1 = DollarConstants.dollarSignCopy;
}
