/*
 * Stand-in for the unserved SDK class of the same name (see README): only the members this app
 * calls; it keeps what the app hands it and draws nothing.
 */
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.List;

public class Marker {
    private final List<Object> annotations;
    private final LatLng position;

    public Marker(List<Object> annotations, MarkerOptions options) {
        this.annotations = annotations;
        this.position = options.position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void remove() {
        annotations.remove(this);
    }
}
