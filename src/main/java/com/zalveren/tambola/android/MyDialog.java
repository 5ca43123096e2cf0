/*
 * Dialog with the given theme and no title bar; requestWindowFeature sits in the constructor
 * because it must precede setting content.
 */
package com.zalveren.tambola.android;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

public class MyDialog extends Dialog {

    public MyDialog(Context context, int theme) {
        super(context, theme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

}
