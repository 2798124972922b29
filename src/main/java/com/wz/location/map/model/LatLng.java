/*
 * A point of the map module, in degrees.
 */
package com.wz.location.map.model;

public class LatLng {
    public double lat;
    public double lon;

    public LatLng(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
    }
}
