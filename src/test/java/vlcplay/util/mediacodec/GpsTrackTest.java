package vlcplay.util.mediacodec;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.List;

public class GpsTrackTest {

    @Test
    public void readsValidRmcSentencesWithHemispheres() {
        List<GPSInfo> track = MediaCodecThread.parse("\u0000moov$GPRMC,120000,A,3954.4800,N,11623.8200,E,0.0,0.0,010126,,,A*00"
                + "junk$GPRMC,120001,V,0000.0000,N,00000.0000,E" + "$GNRMC,120002,A,3351.0000,S,15112.0000,W,1");
        assertEquals(2, track.size());
        assertEquals(39.908, track.get(0).getLatitude(), 0.0001);
        assertEquals(116.397, track.get(0).getLongitude(), 0.0001);
        assertEquals(-33.85, track.get(1).getLatitude(), 0.0001);
        assertEquals(-151.2, track.get(1).getLongitude(), 0.0001);
    }
}
