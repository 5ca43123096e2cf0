/*
 * Sets one of two asset typefaces on TextViews according to each view's tag. The fonts are loaded
 * once into static fields on first use and shared by every call; each apply method loads them
 * first. The ViewGroup overload walks the view tree and applies the tag rules to every TextView it
 * finds.
 */
package com.zalveren.tambola.android.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalveren.tambola.utils.ErrorHandler;

public class TextUtils {
	public static final String STYLE_MARKER_TAG_GAME_NEW = "styleme_game_new##";
	public static final String STYLE_MARKER_TAG_TEXT_BODY_FONT = "styleme_textbody";
	public static final String STYLE_MARKER_TAG_BONUS = "styleme_bonus";
	public static Typeface fontStyleGame_textbody = null;
	private static Typeface fontStyleGame_new = null;

	private static void buildGameScreenFonts(Context context) {

		// Only one field is checked, because both fonts are always loaded together.
		if (fontStyleGame_textbody == null) {

			fontStyleGame_textbody = Typeface.createFromAsset(
					context.getAssets(), "data/fonts/tnr.ttf");
			fontStyleGame_new = Typeface.createFromAsset(context.getAssets(),
					"data/fonts/wc.otf");
		}

	}

	public static void applyGameScreenFont(Context context, TextView textView) {

		buildGameScreenFonts(context);

		// Views without a tag keep their typeface.
		if (textView.getTag() != null) {

			// String tags are matched ignoring case; a string matching no marker leaves the view
			// unchanged.
			if (textView.getTag() instanceof String) {

				if (((String) textView.getTag()).equalsIgnoreCase(TextUtils.STYLE_MARKER_TAG_GAME_NEW)) {
					textView.setTypeface(fontStyleGame_new);
				} else if (((String) textView.getTag()).equalsIgnoreCase(TextUtils.STYLE_MARKER_TAG_BONUS)) {
					textView.setTypeface(fontStyleGame_new);
				}else if (((String) textView.getTag()).equalsIgnoreCase(TextUtils.STYLE_MARKER_TAG_TEXT_BODY_FONT)) {
					textView.setTypeface(fontStyleGame_textbody);
				}
				

			} else {

				// A tag of any other type gets the wc font.
				textView.setTypeface(fontStyleGame_new);
			}

		}

	}

	public static void applyGameScreenFontForce(Context context,
			TextView textView) {
		try{
		buildGameScreenFonts(context);

		// Ignores the tag and always applies the wc font; errors go to ErrorHandler instead of the
		// caller.
		if(textView!=null)
			textView.setTypeface(fontStyleGame_new);
		}catch (Throwable t) {
			ErrorHandler.handleException(t);
		}
	}
	
	/**
	 * Same tag rules as the two-argument version, with style passed on, for example Typeface.BOLD.
	 */
	public static void applyGameScreenFont(Context context, TextView textView,
			int style) {

		buildGameScreenFonts(context);

		if (textView.getTag() != null) {

			if (textView.getTag() instanceof String) {
				if (((String) textView.getTag()).equalsIgnoreCase(TextUtils.STYLE_MARKER_TAG_GAME_NEW)) {
					textView.setTypeface(fontStyleGame_new, style);
				} else if (((String) textView.getTag()).equalsIgnoreCase(TextUtils.STYLE_MARKER_TAG_BONUS)) {
					textView.setTypeface(fontStyleGame_new, style);
				} else if (((String) textView.getTag()).equalsIgnoreCase(TextUtils.STYLE_MARKER_TAG_TEXT_BODY_FONT)) {
					textView.setTypeface(fontStyleGame_textbody, style);
				}
				

			} else {
				textView.setTypeface(fontStyleGame_new, style);
			}

		}
	}
	
	
	public static void applyGameScreenFont(Context context, ViewGroup cg) {

		for (int i = 0; i < cg.getChildCount(); i++) {
			// ViewGroup is checked first and recursed into; other TextViews, subclasses such as
			// Button included, get the tag rules.
			if (cg.getChildAt(i) instanceof ViewGroup) {
				applyGameScreenFont(context, (ViewGroup) cg.getChildAt(i));

			} else if(cg.getChildAt(i) instanceof TextView) {
				applyGameScreenFont(context, (TextView) cg.getChildAt(i));
			}
		}

	}

}
