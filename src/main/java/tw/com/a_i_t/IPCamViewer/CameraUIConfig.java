/*
 * UI type of the connected camera. DeviceFragment queries the RTSP stream only for the cdvView
 * type, which is the type this app runs with.
 */
package tw.com.a_i_t.IPCamViewer;

public class CameraUIConfig {
    public static final int cdvView = 1;
    public static int uiType = cdvView;
}
