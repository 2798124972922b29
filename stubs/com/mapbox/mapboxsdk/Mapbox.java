/*
 * Stand-in for the unserved SDK class of the same name (see README): only the members this app
 * calls; it keeps what the app hands it and draws nothing.
 */
package com.mapbox.mapboxsdk;

import android.content.Context;

public class Mapbox {
    private static Mapbox sInstance;
    private final String accessToken;

    private Mapbox(String accessToken) {
        this.accessToken = accessToken;
    }

    public static synchronized Mapbox getInstance(Context context, String accessToken) {
        if (sInstance == null) sInstance = new Mapbox(accessToken);
        return sInstance;
    }

    public static String getAccessToken() {
        return sInstance == null ? null : sInstance.accessToken;
    }
}
