package com.zalveren.tambola.android.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.ViewGroup;

public class MoreConstants {

	/**
	 * Density-independent pixels to pixels, rounded to nearest: 50 dp at density 2.0 gives 100.
	 */
	public static int convertDipToPixels(Context context, float dips) {
		return (int) (dips * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Pixels to density-independent pixels: 100 px at density 2.0 gives 50.0.
	 */
	public static float convertPixelsToDp(float px, Context context) {
		return px / context.getResources().getDisplayMetrics().density;
	}

	/**
	 * Layout params holding the layout_width and layout_height that a style sets, in pixels (or
	 * MATCH_PARENT / WRAP_CONTENT). A size the style does not set is WRAP_CONTENT.
	 */
	public static ViewGroup.LayoutParams layoutFromStyle(Context context, int styleRes) {
		// obtainStyledAttributes needs the attribute ids in ascending order: layout_width comes
		// before layout_height.
		TypedArray a = context.obtainStyledAttributes(styleRes,
				new int[] { android.R.attr.layout_width, android.R.attr.layout_height });
		try {
			return new ViewGroup.LayoutParams(
					a.getLayoutDimension(0, ViewGroup.LayoutParams.WRAP_CONTENT),
					a.getLayoutDimension(1, ViewGroup.LayoutParams.WRAP_CONTENT));
		} finally {
			a.recycle();
		}
	}
}
