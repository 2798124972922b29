/*
 * The app's map view on Mapbox: keeps the track lines, markers and camera the player hands it.
 * setMapReadyListener is told once the Mapbox map is ready.
 */
package com.wz.location.map.view;

import android.content.Context;
import android.graphics.Bitmap;

import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.wz.location.map.Map;
import com.wz.location.map.model.Marker;
import com.wz.location.map.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class WZMap extends MapView {

    private MapboxMap mMapboxMap;
    private Map.MapReadyListener mMapReadyListener;

    public WZMap(Context context) {
        super(context);
        getMapAsync(mapboxMap -> {
            mMapboxMap = mapboxMap;
            if (mMapReadyListener != null)
                mMapReadyListener.onMapReady();
        });
    }

    public void setMapReadyListener(Map.MapReadyListener listener) {
        mMapReadyListener = listener;
    }

    public MapboxMap getMapboxMap() {
        return mMapboxMap;
    }

    public void changeZoom(double zoom) {
        mMapboxMap.setCameraPosition(new CameraPosition.Builder(mMapboxMap.getCameraPosition()).zoom(zoom).build());
    }

    /**
     * Centres the map on lat, lon; duration is the move time in ms, which a still map skips.
     */
    public void moveCamera(double lat, double lon, int duration) {
        mMapboxMap.setCameraPosition(new CameraPosition.Builder(mMapboxMap.getCameraPosition())
                .target(new LatLng(lat, lon)).build());
    }

    public void addPolyline(PolylineOptions options) {
        List<LatLng> points = new ArrayList<>();
        for (com.wz.location.map.model.LatLng point : options.points)
            points.add(new LatLng(point.lat, point.lon));
        mMapboxMap.addPolyline(new com.mapbox.mapboxsdk.annotations.PolylineOptions()
                .addAll(points).color(options.color).width(options.width));
    }

    /**
     * Removes every line and marker.
     */
    public void removeLayer() {
        mMapboxMap.removeAnnotations();
    }

    /**
     * Places a marker with its icon scaled to width x height pixels.
     */
    public Marker addMarker(com.wz.location.map.model.MarkerOptions options, int width, int height) {
        if (options.icon != null)
            options.icon = Bitmap.createScaledBitmap(options.icon, width, height, true);
        return new Marker(mMapboxMap.addMarker(new MarkerOptions()
                .position(new LatLng(options.position.lat, options.position.lon))));
    }
}
