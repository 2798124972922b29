/*
 * Stand-in for the unserved SDK class of the same name (see README): only the members this app
 * calls; it keeps what the app hands it and draws nothing.
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public class BitmapDescriptor {
    public final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
