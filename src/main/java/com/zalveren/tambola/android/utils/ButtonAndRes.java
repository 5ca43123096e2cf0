/*
 * Pairs a Button with a resource id and an optional list of bitmaps; clear empties the list and
 * drops both the button and list references, keeping only resid.
 */
package com.zalveren.tambola.android.utils;

import android.graphics.Bitmap;
import android.widget.Button;

import java.util.ArrayList;

public class ButtonAndRes {
	public int resid;
	public Button b;

	public ButtonAndRes(Button b, int resid) {
		super();
		this.b = b;
		this.resid = resid;
	}

	public ArrayList<Bitmap> bms;

	public void clear() {
		try {
			if (bms != null) {
				bms.clear();
			}
		} catch (Throwable e) {
		}
		b = null;
		bms = null;
	}
}
