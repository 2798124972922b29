/*
 * Plain JUnit checks of small helper rules, run without the Android runner. They cover the series
 * test on a model string, WGS-84 to GCJ-02 conversion, media time text, format by file extension,
 * the gateway int as dotted text, and the refusal of an unnamed FileNode.
 */
package vlcplay.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jalsarel.ui.MainActivity;
import tw.com.a_i_t.IPCamViewer.FileBrowser.Model.FileBrowserModel;
import tw.com.a_i_t.IPCamViewer.FileBrowser.Model.FileNode;
import vlcplay.util.gps.GPS;
import vlcplay.util.gps.GPSConverterUtils;

public class RulesTest {

    @Test
    public void seriesFromWinsys() {
        assertTrue(ConstantsUtil.is88Series("8828"));
        assertFalse(ConstantsUtil.is88Series("8328"));
        assertFalse(ConstantsUtil.is88Series(""));
    }

    @Test
    public void wgs84ToGcj02OffsetsInChinaOnly() {
        // Near Beijing the shift is about +0.0014 in latitude and +0.0062 in longitude. Paris must
        // come back unchanged, so its tolerance is zero.
        GPS beijing = GPSConverterUtils.gps84_To_Gcj02(39.908, 116.397);
        assertEquals(39.9094, beijing.getLat(), 0.0005);
        assertEquals(116.4032, beijing.getLon(), 0.0005);
        GPS paris = GPSConverterUtils.gps84_To_Gcj02(48.8566, 2.3522);
        assertEquals(48.8566, paris.getLat(), 0);
        assertEquals(2.3522, paris.getLon(), 0);
    }

    @Test
    public void mediaTimeText() {
        // 65999 ms is cut to 65 s, which gives 01:05. Hours appear only when there are some, so 1
        // h 0 min 1 s gives 1:00:01.
        assertEquals("01:05", SystemUtil.getMediaTime(65_999));
        assertEquals("1:00:01", SystemUtil.getMediaTime(3_601_000));
    }

    @Test
    public void formatByExtensionAndGatewayText() {
        assertEquals(FileNode.Format.mov, FileNode.formatOf("/SD/Normal/F/A.MOV"));
        assertEquals(FileNode.Format.jpg, FileNode.formatOf("b.JPG"));
        // NMEA is not a known extension, so it maps to bad.
        assertEquals(FileNode.Format.bad, FileNode.formatOf("c.NMEA"));
        // The expected text reads the int's bytes from the lowest byte up: C0, A8, 01, FE give
        // 192, 168, 1, 254.
        assertEquals("192.168.1.254", MainActivity.intToIp(0xFE01A8C0));
    }

    @Test(expected = FileBrowserModel.ModelException.class)
    public void nodeWithoutNameIsRefused() throws Exception {
        // An empty name must make the constructor throw ModelException.
        new FileNode("", FileNode.Format.mov, 1, "RW", "");
    }
}
