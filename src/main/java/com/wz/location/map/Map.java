/*
 * Callbacks of the map module.
 */
package com.wz.location.map;

public interface Map {

    interface MapReadyListener {
        void onMapReady();
    }
}
