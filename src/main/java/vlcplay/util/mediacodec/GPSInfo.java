/*
 * One GPS point of a recording, in WGS-84 degrees.
 */
package vlcplay.util.mediacodec;

public class GPSInfo {
    private final float latitude;
    private final float longitude;

    public GPSInfo(float latitude, float longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public float getLatitude() {
        return latitude;
    }

    public float getLongitude() {
        return longitude;
    }
}
