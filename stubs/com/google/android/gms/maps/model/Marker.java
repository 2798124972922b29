/*
 * Stand-in for the unserved SDK class of the same name (see README): only the members this app
 * calls; it keeps what the app hands it and draws nothing.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public class Marker {
    private final List<Object> shapes;
    public final MarkerOptions options;

    public Marker(List<Object> shapes, MarkerOptions options) {
        this.shapes = shapes;
        this.options = options;
    }

    public void remove() {
        shapes.remove(this);
    }
}
