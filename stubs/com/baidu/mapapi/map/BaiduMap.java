/*
 * Stand-in for the unserved SDK class of the same name (see README): only the members this app
 * calls; it keeps what the app hands it and draws nothing.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public final List<Overlay> overlays = new ArrayList<>();
    public LatLng target;
    public float zoom = 12;

    public void clear() {
        overlays.clear();
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update.status.target != null) target = update.status.target;
        if (update.status.zoom >= 0) zoom = update.status.zoom;
    }

    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = new Overlay(overlays, options);
        overlays.add(overlay);
        return overlay;
    }
}
