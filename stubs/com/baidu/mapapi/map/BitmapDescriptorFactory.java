/*
 * Stand-in for the unserved SDK class of the same name (see README): only the members this app
 * calls; it keeps what the app hands it and draws nothing.
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(bitmap);
    }
}
