// Stand-in for Google Play services' GoogleApiClient: there is no Play services process to connect
// to, so the APIs added, connect and disconnect have nothing to do.
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {

    public static final class Builder {

        public Builder(Context context) {
        }

        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }

    private GoogleApiClient() {
    }

    public void connect() {
    }

    public void disconnect() {
    }
}
