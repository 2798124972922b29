/*
 * A line to draw: its points, width and ARGB colour.
 */
package com.wz.location.map.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Chainable description of a line that WZMap.addPolyline turns into a Mapbox polyline with the
 * same points, colour and width.
 */
public class PolylineOptions {
    public final List<LatLng> points = new ArrayList<>();
    public float width;
    public int color;

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    /**
     * Appends rather than replaces, so repeated calls join their points into one line.
     */
    public PolylineOptions addAll(List<LatLng> points) {
        this.points.addAll(points);
        return this;
    }
}
