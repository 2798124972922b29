/*
 * Initializes the Mapbox SDK with the access token from Constants through one static call that
 * returns nothing and keeps no state.
 */
package com.wz.location.map.util;

import android.content.Context;

import com.mapbox.mapboxsdk.Mapbox;

public class WzManager {

    /**
     * Initializes Mapbox with the access token.
     * @param context Application context that can get the package info.
     */
    public static void getInstance(Context context) {
        Mapbox.getInstance(context, Constants.MAPBOX_KEY);
    }

}
