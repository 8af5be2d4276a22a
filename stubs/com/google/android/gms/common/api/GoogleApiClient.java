package com.google.android.gms.common.api;

import android.content.Context;

/**
 * STAND-IN for Google Play services' API client, which no reachable registry serves. It connects
 * to nothing; SearchActivity only builds one.
 */
public class GoogleApiClient {

    public static class Builder {

        public Builder(Context context) {
        }

        public Builder addApi(Object api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
