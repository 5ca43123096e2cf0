/*
 * Supplies share message texts and shared constants for sharing, invites and coin and chip
 * rewards.
 */
package com.zalveren.tambola.android;

public interface AppUtilsCallBack {

	String INTENT_FROM = "##intent_from##";

	String APPSTORE_LINk = "https://play.google.com/store/apps/details?id=com.zalveren.tambola.android";
	String getShareMsgNew();
	String getShareMsgText();

	public static final String RDR_LINk = "http://configservice.example/rdr?appid=APP_ID";

	/**
	 * Text form of 5*100, the same 500 as COINS_PER_SHARE.
	 */
	public static final String COINS_PER_SHARE_FMT = ""+(5*100);

	/** Codes to know which chooser is coming **/
	public static final int SHARE = 1;
	public static final int INVITE = 2;


	public static final long MAX_COUPONS_TO_WIN_JACKPOT = 5;
	public static final long JACKPOT_CHIP_AMOUNT = 1000000;
	public static final long COINS_PER_SHARE = 5*100;

	public static final long CHIPS_PER_COUPON_AVAIL = 5000;
}
