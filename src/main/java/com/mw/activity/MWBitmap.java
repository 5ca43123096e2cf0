/*
 * Pairs a Bitmap with a hashtable of ImageViews, each mapped to itself.
 */
package com.mw.activity;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.util.Hashtable;

public class MWBitmap
{
	public Bitmap bitmap;
	public Hashtable <ImageView, ImageView> imViews;
	
	public MWBitmap(Bitmap bitmap)
	{
		this.bitmap = bitmap;

		imViews = new Hashtable <ImageView, ImageView> (); 
	}
}
