/*
 * A marker to place: its point and icon.
 */
package com.wz.location.map.model;

import android.graphics.Bitmap;

public class MarkerOptions {
    public LatLng position;
    public Bitmap icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(Bitmap icon) {
        this.icon = icon;
        return this;
    }
}
