/*
 * Screen-fitting helpers for activities: one maps the display density to a resource folder suffix,
 * and two fit an ImageView's drawable to the default display. Both fitting methods read the
 * drawable's intrinsic size, so the ImageView must already hold a drawable. adjustImageViewHeight
 * also writes its size into the view's existing layout params.
 */
package com.zalveren.tambola.android.utils;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

public class AndroidUtils {
    public static String getDensityString(Activity ac) {
        String den = "";
        int dpi = ac.getResources().getDisplayMetrics().densityDpi;

        // Only ldpi and mdpi get their own names; every other density, including xhdpi and above,
        // maps to hdpi.
        if (dpi == DisplayMetrics.DENSITY_LOW) {
            den = "ldpi";
        } else if (dpi == DisplayMetrics.DENSITY_MEDIUM) {
            den = "mdpi";
        } else if (dpi == DisplayMetrics.DENSITY_HIGH) {
            den = "hdpi";
        } else {
            den = "hdpi";
        }

        return den;
    }

    public static void adjustBackgroundView(Activity ac, ImageView imgv) {
            Display display = ac.getWindowManager().getDefaultDisplay();
            int wid = display.getWidth();
            int hgt = display.getHeight();
            Drawable d = imgv.getDrawable();
            int iwid = d.getIntrinsicWidth();
            int ihgt = d.getIntrinsicHeight();
            // Compares height-to-width ratios, e.g. a 480x800 screen gives ar 1.667 and a 400x500
            // image gives iar 1.25.
            float ar = (float) hgt / wid;
            float iar = (float) ihgt / iwid;

            float xscale = 1.0f;
            float yscale = 1.0f;
            if (ar > iar) {
                yscale = 1.0f;
                // The screen is relatively taller, so the view is stretched sideways; with the
                // numbers above, xscale = 800 / 1.25 / 480 ≈ 1.333.
                xscale = (float) hgt / iar;
                xscale = xscale / wid;
                ScaleAnimation scaleAnim = new ScaleAnimation(1.0f, xscale, 1.0f, yscale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                // A 10 ms animation with fill-after applies the scale almost at once and keeps it,
                // pivoting on the view's centre.
                scaleAnim.setDuration(10);
                scaleAnim.setFillAfter(true);
                scaleAnim.setFillEnabled(true);
                imgv.setAnimation(scaleAnim);
            } else {
                    xscale = 1.0f;
                    // The image is relatively taller, so the view is stretched vertically, e.g. a
                    // 480x640 screen and a 400x800 image give yscale = 480 * 2 / 640 = 1.5.
                    yscale = (float) wid * iar;
                    yscale = yscale / hgt;
                    ScaleAnimation scaleAnim = new ScaleAnimation(1.0f, xscale, 1.0f, yscale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    scaleAnim.setDuration(10);
                    scaleAnim.setFillAfter(true);
                    scaleAnim.setFillEnabled(true);
                    imgv.setAnimation(scaleAnim);
            }
    }

    public static void adjustImageViewHeight(Activity activity, ImageView imageView) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        int displayWidth = display.getWidth();

        final Drawable drawable = imageView.getDrawable();
        int imageWidth = drawable.getIntrinsicWidth();
        int imageHeight = drawable.getIntrinsicHeight();

        // Scales the height by the same factor that makes the image fill the display width, e.g. a
        // 1080-wide display and a 540x300 image give ratio 2 and a 1080x600 view.
        float scaleRatio = (float) displayWidth / imageWidth;

        int scaledWidth = displayWidth;
        int scaledHeight = (int) (imageHeight * scaleRatio);

        imageView.getLayoutParams().width = scaledWidth;
        imageView.getLayoutParams().height = scaledHeight;
        imageView.requestLayout();
    }
}
