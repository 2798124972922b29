/*
 * A marker on a WZMap; remove takes it off the map.
 */
package com.wz.location.map.model;

public class Marker {
    private final com.mapbox.mapboxsdk.annotations.Marker mMarker;

    public Marker(com.mapbox.mapboxsdk.annotations.Marker marker) {
        mMarker = marker;
    }

    public void remove() {
        mMarker.remove();
    }
}
