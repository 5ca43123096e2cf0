/*
 * Image button that paints its bitmap as a rounded square through a BitmapShader and darkens it
 * while pressed. setBitmap builds the shader, optionally scaled to the width of the
 * game_home_turn_button_style. onTouchEvent switches between pressed and normal and forces a
 * redraw, and onDraw draws the rounded square, adding a translucent black overlay while pressed. A
 * missing bitmap falls back to the image downloader's placeholder, and a recycled one makes the
 * paint use a static shader built from that placeholder when the class loads.
 */
package com.zalveren.tambola.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.zalveren.tambola.android.GameApplication;
import com.zalveren.tambola.android.R;
import com.zalveren.tambola.android.common.MoreConstants;
import com.zalveren.tambola.utils.ErrorHandler;

public class CustomImageButton1 extends ImageButton {

    private Paint mPaint = new Paint();
    private Paint tempPaint = new Paint();
    private RectF myRect = new RectF();
    final int state_pressed = 1;
    final int state_focused = 2;
    final int state_normal = 3;
    /**
     * Starts normal; onTouchEvent moves it between pressed and normal, and onDraw chooses what to
     * draw from it.
     */
    int button_state = state_normal;
    private Bitmap bitmap;

    static {
        // Runs when the class loads, so the image downloader must already exist before the first
        // button is created; a failure goes to ErrorHandler and leaves tempShader null.
        initShaderToUseWhenBitmapIsRecycled();
    }

    /**
     * Shared by all instances; it has no initializer, so the value set by the static block above
     * stands, whereas an initializer here would run after that block and overwrite it.
     */
    private static BitmapShader tempShader;

    public CustomImageButton1(final Context context, final AttributeSet attrs,
                              final int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomImageButton1(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomImageButton1(final Context context) {
        super(context);
    }

    /**
     * Keeps the bitmap for onDraw's recycled check and replaces the paint's shader; CLAMP repeats
     * the edge pixels wherever the drawn area exceeds the bitmap.
     */
    public void setBitmap(final Bitmap bitmap, boolean scale) {
        try {
            this.bitmap = bitmap;
            final BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP,
                    Shader.TileMode.CLAMP);
            if (scale) {
                Matrix localM = new Matrix();
                ViewGroup.LayoutParams p = MoreConstants.layoutFromStyle(getContext(), R.style.game_home_turn_button_style);
                // Style width converted to dp, e.g. a width of 130 dp gives a scale of 2 on both
                // axes.
                float val = MoreConstants.convertPixelsToDp(p.width, getContext());
                localM.setScale(val / 65, val / 65);
                // 65 is the scaled dimension size
                shader.setLocalMatrix(localM);
            }
            mPaint.setShader(shader);
        } catch (Throwable e) {
            ErrorHandler.handleException(e);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    button_state = state_pressed;
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    button_state = state_normal;
                    invalidate();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    button_state = state_normal;
                    invalidate();
                    break;
            }
        } catch (Throwable e) {
            ErrorHandler.handleException(e);
        }
        // Returns the superclass result so normal click handling still runs after the state
        // change.
        return super.onTouchEvent(event);

    }

    public static void initShaderToUseWhenBitmapIsRecycled() {
        try {
            tempShader = new BitmapShader(GameApplication.getInstance().getImageDownloader().getFBTempBitmap(), Shader.TileMode.CLAMP,
                    Shader.TileMode.CLAMP);
        } catch (Throwable e) {
            ErrorHandler.handleException(e);
        }
    }

    public BitmapShader getShaderToUseWhenBitmapIsRecycled() {
        return tempShader;
    }

    @Override
    protected void onLayout(final boolean changed, final int left,
                            final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);

    }

    @Override
    protected void onDraw(final Canvas canvas) {
        try {
                float width = getWidth();
                float diameter = width;
                // Corner radius is a tenth of the width, e.g. 12 px for a 120 px button.
                float radius = diameter / 10.0f;

                try {
                    if (bitmap == null) {
                        // Falls back to the downloader's placeholder bitmap when none was set; the
                        // paint keeps whatever shader it already had.
                        bitmap = GameApplication.getInstance().getImageDownloader().fbtmpBitmap;
                    }
                } catch (Throwable e) {
                    ErrorHandler.handleException(e);
                }

                try {
                    // A recycled bitmap cannot be drawn, so the paint switches to the shared
                    // placeholder shader and keeps it until setBitmap is called again.
                    if (bitmap.isRecycled())
                        mPaint.setShader(getShaderToUseWhenBitmapIsRecycled());
                } catch (Throwable e) {
                    ErrorHandler.handleException(e);
                }

                // The square is width by width, so the view's height plays no part in the drawing.
                myRect.set(0, 0,
                        width, width);

                if (button_state == state_normal) {
                    mPaint.setAntiAlias(true);
                    canvas.drawRoundRect(myRect, radius, radius, mPaint);
                } else if (button_state == state_pressed) {
                    mPaint.setAntiAlias(true);
                    canvas.drawRoundRect(myRect, radius, radius, mPaint);
                    // darken the button while it is pressed
                    tempPaint.reset();
                    tempPaint.setAntiAlias(true);
                    tempPaint.setColor(Color.BLACK);
                    // Alpha 100 out of 255 lays roughly 40 percent black over the image.
                    tempPaint.setAlpha(100);
                    canvas.drawRoundRect(myRect, radius, radius, tempPaint);
                }

        } catch (Throwable e) {
            ErrorHandler.handleException(e);
        }
    }
}
