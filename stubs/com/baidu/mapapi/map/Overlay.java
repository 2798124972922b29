/*
 * Stand-in for the unserved SDK class of the same name (see README): only the members this app
 * calls; it keeps what the app hands it and draws nothing.
 */
package com.baidu.mapapi.map;

import java.util.List;

public class Overlay {
    private final List<Overlay> overlays;
    public final OverlayOptions options;

    Overlay(List<Overlay> overlays, OverlayOptions options) {
        this.overlays = overlays;
        this.options = options;
    }

    public boolean isRemoved() {
        return !overlays.contains(this);
    }

    public void remove() {
        overlays.remove(this);
    }
}
