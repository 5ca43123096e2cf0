// Stand-in for the Scoreloop UI's ImageDownloader (Scoreloop is discontinued): shows the loading
// drawable and fetches nothing.
package com.scoreloop.client.android.ui.util;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class ImageDownloader {

    public static void downloadImage(String url, Drawable drawableLoading, ImageView imageView,
                                     Drawable drawableError) {
        imageView.setImageDrawable(drawableLoading);
    }
}
