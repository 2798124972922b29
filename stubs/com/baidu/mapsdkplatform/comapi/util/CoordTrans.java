/*
 * Stand-in for the unserved SDK class of the same name (see README): only the members this app
 * calls; it keeps what the app hands it and draws nothing.
 */
package com.baidu.mapsdkplatform.comapi.util;

import com.baidu.mapapi.model.LatLng;

import vlcplay.util.gps.GPS;
import vlcplay.util.gps.GPSConverterUtils;

public class CoordTrans {
    /**
     * WGS-84 to BD-09: the GCJ-02 offset, then the BD-09 one.
     */
    public static LatLng wgsToBaidu(LatLng wgs) {
        GPS gcj = GPSConverterUtils.gps84_To_Gcj02(wgs.latitude, wgs.longitude);
        double x = gcj.getLon(), y = gcj.getLat();
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * Math.PI * 3000.0 / 180.0);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * Math.PI * 3000.0 / 180.0);
        return new LatLng(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
    }
}
