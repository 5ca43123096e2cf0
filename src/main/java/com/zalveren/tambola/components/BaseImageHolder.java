/*
 * Groups an Android Bitmap with two boolean flags and has no behaviour of its own.
 */
package com.zalveren.tambola.components;

import android.graphics.Bitmap;

public class BaseImageHolder {
	Bitmap bitmap;
	boolean usingDownloadedImage;
	boolean recycle;
}
