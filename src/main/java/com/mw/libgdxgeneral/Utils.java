/*
 * Static helpers that scale actors and coordinates from a design layout to the camera and screen,
 * plus number and time formatting and small card and id utilities. Named sizes come from
 * Assets.standardSizes and pass through adjustWid and adjustHgt. Those pick a formula by comparing
 * the camera aspect ratio with the screen's. The variants ending in 1 instead scale straight to
 * screen pixels against an 800x480 base.
 */
package com.mw.libgdxgeneral;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.zalveren.tambola.Assets;
import com.zalveren.tambola.utils.ErrorHandler;

import java.util.ArrayList;

public class Utils {
	/**
	 * When n names no standard size, the actor's current size is scaled instead. Either way the
	 * origin is re-centred afterwards, since setSize does not move it.
	 */
	public static void resize(Actor a, String n) {

		if (n != null && n != "_keep") {
			for (int i = 0; i <= Assets.standardSizes.size() - 1; i++) {
				if (Assets.standardSizes.get(i).name.equals(n)) {
					a.setSize(
							adjustWid(Assets.standardSizes.get(i).width),
							adjustHgt(Assets.standardSizes.get(i).height));
					a.setOrigin(a.getWidth() / 2, a.getHeight() / 2);
					return;
				}
			}
		}
		a.setSize(adjustWid(a.getWidth()),
				adjustHgt(a.getHeight()));
		a.setOrigin(a.getWidth() / 2, a.getHeight() / 2);
	}
	
	/**
	 * Same lookup as resize, but scales with adjustWid1 and adjustHgt1 to screen pixels.
	 */
	public static void resize1(Actor a, String n) {

		if (n != null && n != "_keep") {
			for (int i = 0; i <= Assets.standardSizes.size() - 1; i++) {
				if (Assets.standardSizes.get(i).name.equals(n)) {
					a.setSize(
							adjustWid1(Assets.standardSizes.get(i).width),
							adjustHgt1(Assets.standardSizes.get(i).height));
					a.setOrigin(a.getWidth() / 2, a.getHeight() / 2);
					return;
				}
			}
		}
		a.setSize(adjustWid1(a.getWidth()),
				adjustHgt1(a.getHeight()));
		a.setOrigin(a.getWidth() / 2, a.getHeight() / 2);
	}

	public static float adjustScreenY(float y) {
		return adjustY(y);
	}

	public static float adjustScreenX(float x) {
		return adjustX(x);
	}


	/**
	 * Unknown names give 0; only cardback is shrunk to 90% before scaling.
	 */
	public static float getadjustWid(String n) {
		for (int i = 0; i <= Assets.standardSizes.size() - 1; i++) {
			if (Assets.standardSizes.get(i).name.equals(n)) {
				return ("cardback".equals(n)) ? adjustWid(Assets.standardSizes
						.get(i).width * .9f) : adjustWid(Assets.standardSizes
						.get(i).width);

			}
		}
		return 0;
	}

	/**
	 * Unlike the width lookup, every height is shrunk to 90%, not just cardback.
	 */
	public static float getadjustHeight(String n) {

		for (int i = 0; i <= Assets.standardSizes.size() - 1; i++) {
			if (Assets.standardSizes.get(i).name.equals(n)) {
				return adjustHgt(Assets.standardSizes.get(i).height * .9f);
			}
		}
		return 0;
	}

	/**
	 * Example: 100 on a 1600-pixel-wide screen gives 200; results below 1 are raised to 1.
	 */
	public static float adjustWid1(float x) {
		int sW = Gdx.graphics.getWidth();
		float ans = (((float) sW * x) / 800f);
		if (ans < 1) {
			ans = 1;
		}
		return ans;
	}

	/**
	 * Example: 240 on a 960-pixel-high screen gives 480; 0.1 on a 480-high screen is raised to 1.
	 */
	public static float adjustHgt1(float hgt) {

		int sH = Gdx.graphics.getHeight();
		float ans = (((float) sH * hgt) / 480f);
		if (ans < 1) {
			ans = 1;
		}
		return ans;
	}

	/**
	 * Reduces to CAMERA_WIDTH*x/800 when the screen is as wide as or narrower than the camera, and
	 * to CAMERA_WIDTH*x/997*566/480 when it is wider, truncated to int. Example with a camera
	 * width of 800 and x 100: 100, or 94 on a wider screen.
	 */
	public static float adjustWid(float x) {

		int sW = Gdx.graphics.getWidth();
		int sH = Gdx.graphics.getHeight();
		float camARat = ((float) Assets.CAMERA_WIDTH / (float) Assets.CAMERA_HEIGHT);
		float scrARat = ((float) sW / (float) sH);

		if (camARat == scrARat) {
			return (int) ((float) ((float) (((float) Assets.CAMERA_WIDTH) * x) / (997f))
					* 997f / 800f);
		} else if (camARat > scrARat) {
			return (int) ((float) ((float) (((float) Assets.CAMERA_WIDTH) * x) / (997f))
					* 997f / 800f);
		} else if (camARat < scrARat) {
			return (int) ((float) ((float) (((float) Assets.CAMERA_WIDTH) * x) / (997f))
					* 566f / 480f);
		}

		// Reached only when a ratio is NaN, as with a 0x0 screen.
		return (int) x;
	}

	/**
	 * Equal and wider screens both reduce to CAMERA_HEIGHT*hgt/480, since 566 cancels; a narrower
	 * screen gives CAMERA_HEIGHT*hgt/566*997/800.
	 */
	public static float adjustHgt(float hgt) {
		int sW = Gdx.graphics.getWidth();
		int sH = Gdx.graphics.getHeight();
		float camARat = ((float) Assets.CAMERA_WIDTH / (float) Assets.CAMERA_HEIGHT);
		float scrARat = ((float) sW / (float) sH);

		if (camARat == scrARat)
			return (int) ((float) ((float) (((float) Assets.CAMERA_HEIGHT) * hgt) / (566f))
					* 566f / 480f);
		else if (camARat > scrARat)
			return (int) ((float) ((float) (((float) Assets.CAMERA_HEIGHT) * hgt) / (566f))
					* 997f / 800f);
		else if (camARat < scrARat)
			return (int) ((float) ((float) (((float) Assets.CAMERA_HEIGHT) * hgt) / (566f))
					* 566f / 480f);
		return (int) hgt;
	}

	/**
	 * Scales like adjustWid, then subtracts half a margin: 197/800 of the camera width, or
	 * 430/2400 on a wider screen. Example with width 800 and x 0 at equal ratio: -98.5, truncated
	 * to -98.
	 */
	public static float adjustX(float x) {

		int sW = Gdx.graphics.getWidth();
		int sH = Gdx.graphics.getHeight();
		float camARat = ((float) Assets.CAMERA_WIDTH / (float) Assets.CAMERA_HEIGHT);
		float scrARat = ((float) sW / (float) sH);

		if (camARat == scrARat)
			return (int) (((float) ((float) (((float) Assets.CAMERA_WIDTH) * x) / (997f))
					* 997f / 800f) - (Assets.CAMERA_WIDTH * (197f / 800f)) / 2);
		else if (camARat > scrARat)
			return (int) (((float) ((float) (((float) Assets.CAMERA_WIDTH) * x) / (997f))
					* 997f / 800f) - (Assets.CAMERA_WIDTH * (197f / 800f)) / 2);
		else if (camARat < scrARat)
			return (int) (((float) ((float) (((float) Assets.CAMERA_WIDTH) * x) / (997f))
					* 566f / 480f) - (Assets.CAMERA_WIDTH * (430f / 2400f)) / 2);

		return x;

	}

	/**
	 * Flips y to count down from the camera top: CAMERA_HEIGHT minus the scaled, margin-shifted
	 * value. The equal-ratio case uses the same 430/2400 margin and 566/480 scale as the
	 * wider-screen case.
	 */
	public static float adjustY(float y) {
		int sW = Gdx.graphics.getWidth();
		int sH = Gdx.graphics.getHeight();
		float camARat = ((float) Assets.CAMERA_WIDTH / (float) Assets.CAMERA_HEIGHT);
		float scrARat = ((float) sW / (float) sH);

		if (camARat == scrARat)
			return Assets.CAMERA_HEIGHT
					- (int) ((float) ((float) (((float) Assets.CAMERA_HEIGHT) * y) / (566f))
							* 566f / 480f - (Assets.CAMERA_HEIGHT * (430f / 2400f)) / 2);
		else if (camARat > scrARat)
			return Assets.CAMERA_HEIGHT
					- (int) ((float) ((float) (((float) Assets.CAMERA_HEIGHT) * y) / (566f))
							* 997f / 800f - (Assets.CAMERA_HEIGHT * (197f / 800f)) / 2);
		else if (camARat < scrARat)
			return Assets.CAMERA_HEIGHT
					- (int) ((float) ((float) (((float) Assets.CAMERA_HEIGHT) * y) / (566f))
							* 566f / 480f - (Assets.CAMERA_HEIGHT * (430f / 2400f)) / 2);

		return y;
	}

	/**
	 * Recursively splits off the last three characters; anything shorter than 4 is returned
	 * unchanged. Example: 1234567 becomes insertCommas of 1234 plus ,567, which is 1,234,567.
	 */
	public static String insertCommas(String inString) {
		if (inString.length() < 4)
			return inString;
		inString = insertCommas(inString.substring(0, inString.length() - 3))
				+ ","
				+ inString.substring(inString.length() - 3, inString.length());
		return inString;
	}
	
	/**
	 * Below 1000 the digits are returned as they are. Above that, the value is scaled to K, M or B
	 * with up to two truncated decimals.
	 */
	public static String convertToShortForm(long amt)
	{
		try {
			if(amt<1000 || amt>=1000000)
			{	
				if(amt>=1000000000)
				{
					if((amt % 1000000000)==0)
						return  amt/1000000000+"B";
						
					String retStr="";
					int e;
					for(int i=9;(amt>0 && i>6);i--){
						e=(int) Math.pow(10, i);
						retStr += amt/e;
						amt = amt % e;
						if(i==9)
							retStr += ".";
					}
					retStr += "B";
					return retStr;
				}
				
				if(amt>=1000000)
				{
					if((amt % 1000000)==0)
						return  amt/1000000+"M";
						
					String retStr="";
					int e;
					for(int i=6;(amt>0 && i>3);i--){
						e=(int) Math.pow(10, i);
						retStr += amt/e;
						amt = amt % e;
						if(i==6)
							retStr += ".";
					}
					retStr += "M";
					return retStr;
				}
				return String.valueOf(amt);
			}
			
			// Exact thousands skip decimals: 5000 gives 5K.
			if((amt % 1000)==0)
				return  amt/1000+"K";
				
			String retStr="";
			int e;
			// Emits digits from the thousands place down, adding the point after the first. The
			// loop stops once the remainder is 0. Example: 1234 gives 1.23K, 1200 gives 1.2K, 1050
			// gives 1.05K.
			for(int i=3;(amt>0 && i>0);i--){
				e=(int) Math.pow(10, i);
				retStr += amt/e;
				amt = amt % e;
				if(i==3)
					retStr += ".";
			}
				
			retStr += "K";
			return retStr;
		} catch (Exception e) {
			ErrorHandler.handleException(e);
		}
		return String.valueOf(amt);
	}
	
	
	/**
	 * Lists only the non-zero parts: 3725 gives 1 HRS 2 MINS 5 SECS, 3600 gives 1 HRS with a
	 * trailing space, and 0 gives an empty string.
	 */
	public static String convertToMins(int secs)
	{
		int hr,mins,s;
		hr = secs/3600;
		mins = (secs%3600)/60;
		s = secs % 60;
		String timeString="";
		if(hr!=0)
			timeString += hr + " HRS ";
		if(mins!=0)
			timeString += mins + " MINS ";
		if(s!=0)
			timeString += s + " SECS";
		return timeString;
	}

	/**
	 * Ranks repeat four times in 52 entries while fillSuits runs suits in blocks of 13, so pairing
	 * the lists index by index yields each card exactly once.
	 */
	public static ArrayList<String> fillFaces() {
		ArrayList<String> t = new ArrayList<String>();
		for (int j = 0; j < 4; j++) {
			t.add("2");
			t.add("3");
			t.add("4");
			t.add("5");
			t.add("6");
			t.add("7");
			t.add("8");
			t.add("9");
			t.add("T");
			t.add("J");
			t.add("Q");
			t.add("K");
			t.add("A");
		}
		return t;
	}

	public static ArrayList<String> fillSuits() {
		ArrayList<String> t = new ArrayList<String>();
		for (int i = 0; i < 13; i++)
			t.add("c");
		for (int i = 0; i < 13; i++)
			t.add("h");
		for (int i = 0; i < 13; i++)
			t.add("s");
		for (int i = 0; i < 13; i++)
			t.add("d");
		return t;
	}
	
	/**
	 * Falls back to abc if building the string throws.
	 */
	public static String getRandomThreeCharacterString() {
		String channel = "abc";
		try {
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < 3; i++) {
			    // Math.random()*26 truncates to 0..25, and adding 97, the code of 'a', gives 'a'
			    // to 'z'.
			    builder.append((char)((int)(Math.random() * 26) + 97));
			}
			channel = builder.toString();
		} catch (Throwable e) {
			ErrorHandler.handleException(e);
		}
		return channel;
	}
	
	/**
	 * Keeps the first two underscore-separated tokens, so ab_12_x gives ab_12. Fewer than two
	 * tokens, or a null argument whose exception is caught, give the literal string null.
	 */
	public static String getMwId(String rdsid) {
		try {
			String[] tokens = rdsid.split("_");
			if (tokens.length >= 2) {
				return tokens[0] + "_" + tokens[1];
			}
		} catch (Throwable e) {
			ErrorHandler.handleException(e);
		}
		return "null";
	}
}
