package com.google.android.gms.appindexing;

/**
 * STAND-IN for Google Play services' app indexing, which no reachable registry serves: API is a
 * plain token for GoogleApiClient.Builder.addApi.
 */
public class AppIndex {

    public static final Object API = new Object();
}
