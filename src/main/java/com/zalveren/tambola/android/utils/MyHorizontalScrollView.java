/*
 * Horizontal scroller that sends a message to its host activity's handler on every scroll change,
 * so that activity can redraw its scroll arrows. One of the setActivity overloads must run first
 * to supply the handler and the message code. Until then, scroll changes send nothing.
 */
package com.zalveren.tambola.android.utils;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import com.zalveren.tambola.android.HomeActivity;
import com.zalveren.tambola.android.TicketSelectActivity;

/**
 * Horizontal scroll view that tells its activity to redraw the scroll arrows whenever it scrolls.
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

    private Handler scrollArrowsHandler;
    /**
     * Message code sent on each scroll. It comes from whichever setActivity overload ran last.
     */
    private int drawArrows;

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setActivity(HomeActivity activity) {
        scrollArrowsHandler = activity.scrollArrowsHandler;
        drawArrows = HomeActivity.DRAW_ARROWS;
    }

    public void setActivity(TicketSelectActivity activity) {
        scrollArrowsHandler = activity.scrollArrowsHandler;
        drawArrows = TicketSelectActivity.DRAW_ARROWS;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The handler is null until setActivity has run. Scroll changes before that are only
        // passed to the superclass.
        if (scrollArrowsHandler != null) {
            scrollArrowsHandler.sendEmptyMessage(drawArrows);
        }
    }
}
