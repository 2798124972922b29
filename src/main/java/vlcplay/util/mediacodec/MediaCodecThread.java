/*
 * Reads the GPS track a recording carries: the camera writes NMEA RMC sentences ("$GPRMC" or
 * "$GNRMC") into the video file. On its own thread it scans the file for valid ("A") sentences
 * and hands the points to the listener; the list is empty when the file holds none.
 */
package vlcplay.util.mediacodec;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MediaCodecThread extends Thread {

    public interface OnGpsGetFinishListener {
        void onFinish(ArrayList<GPSInfo> list);
    }

    private static final Pattern RMC = Pattern.compile(
            "\\$G[PN]RMC,[^,]*,A,(\\d+\\.?\\d*),([NS]),(\\d+\\.?\\d*),([EW])");

    private final String mUrl;
    private final OnGpsGetFinishListener mListener;

    public MediaCodecThread(String url, OnGpsGetFinishListener listener) {
        mUrl = url;
        mListener = listener;
    }

    @Override
    public void run() {
        ArrayList<GPSInfo> list = new ArrayList<>();
        try (InputStream in = new FileInputStream(mUrl.replaceFirst("^file://", ""))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int size;
            while ((size = in.read(buffer)) > 0)
                out.write(buffer, 0, size);
            list = parse(new String(out.toByteArray(), StandardCharsets.ISO_8859_1));
        } catch (IOException e) {
            Log.e("MediaCodecThread", "no GPS data in " + mUrl + ": " + e);
        }
        mListener.onFinish(list);
    }

    static ArrayList<GPSInfo> parse(String text) {
        ArrayList<GPSInfo> list = new ArrayList<>();
        Matcher m = RMC.matcher(text);
        while (m.find()) {
            double lat = degrees(m.group(1)) * ("S".equals(m.group(2)) ? -1 : 1);
            double lon = degrees(m.group(3)) * ("W".equals(m.group(4)) ? -1 : 1);
            list.add(new GPSInfo((float) lat, (float) lon));
        }
        return list;
    }

    /**
     * NMEA "dddmm.mmmm" to degrees.
     */
    private static double degrees(String value) {
        double v = Double.parseDouble(value);
        double deg = Math.floor(v / 100);
        return deg + (v - deg * 100) / 60;
    }
}
