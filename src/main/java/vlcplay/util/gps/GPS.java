/*
 * A latitude and longitude in degrees.
 */
package vlcplay.util.gps;

/**
 * Immutable: both degrees are final and set once, and gps84_To_Gcj02 returns its result in this
 * type.
 */
public class GPS {
    private final double lat;
    private final double lon;

    public GPS(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }
}
