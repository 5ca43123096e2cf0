// Stand-in for Google Play services' PlusOneButton: a plain View that keeps the URL it +1s.
package com.google.android.gms.plus;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class PlusOneButton extends View {

    private String url;
    private int activityRequestCode;

    public PlusOneButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize(String url, int activityRequestCode) {
        this.url = url;
        this.activityRequestCode = activityRequestCode;
    }
}
