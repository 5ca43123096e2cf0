/*
 * Implements all three MWHttpCallback methods with empty bodies, so a subclass can override only
 * the outcomes it cares about and ignore the rest.
 */
package com.zalveren.tambola.android.utils;

import com.mw.commonutils.MWHttpCallback;
import com.mw.commonutils.MWHttpConnection;

public class BaseConnectionCallback implements MWHttpCallback {

    @Override
    public void connectionFailed(MWHttpConnection conn, int status, String message) {
    }

    @Override
    public void connectionSuccessful(MWHttpConnection conn, byte[] data, int resultCode) {
    }

    @Override
    public void connectionSuccessful(MWHttpConnection conn, String data) {

    }

}
