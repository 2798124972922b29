/*
 * Builds the camera's Config.cgi command URLs on the camera address, which is the gateway of the
 * current Wi-Fi DHCP lease, and sends them. sendRequest returns the reply body, or null when the
 * camera does not answer; SendRequest runs one command off the main thread, ignoring its reply.
 */
package tw.com.a_i_t.IPCamViewer;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jalsarel.ui.MainActivity;
import jalsarel.ui.VLCApplication;

public class CameraCommand {

    public static final String CGI_PATH = "/cgi-bin/Config.cgi";

    /**
     * The gateway of the current DHCP lease in dotted form, or null when there is none.
     */
    public static String getCameraIp() {
        WifiManager wifiManager = (WifiManager) VLCApplication.getAppContext()
                .getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcpInfo = wifiManager == null ? null : wifiManager.getDhcpInfo();
        if (dhcpInfo == null || dhcpInfo.gateway == 0)
            return null;
        return MainActivity.intToIp(dhcpInfo.gateway);
    }

    private static URL buildUrl(String query) {
        String ip = getCameraIp();
        if (ip == null)
            return null;
        try {
            return new URL("http://" + ip + CGI_PATH + "?" + query);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static URL commandCameraStautsUrl() {
        return buildUrl("action=get&property=Camera.Preview.*");
    }

    public static URL commandTimeStampUrl() {
        return buildUrl("action=get&property=Camera.Menu.TimeStamp");
    }

    public static URL commandCameraTimeSettingsUrl() {
        String time = new SimpleDateFormat("yyyy$MM$dd$HH$mm$ss", Locale.US).format(new Date());
        return buildUrl("action=set&property=TimeSettings&value=" + time);
    }

    public static URL commandQueryAV1Url() {
        return buildUrl("action=get&property=Camera.Preview.RTSP.av");
    }

    public static URL commandEnterPlayback() {
        return buildUrl("action=set&property=Playback&value=enter");
    }

    public static URL commandExitPlayback() {
        return buildUrl("action=set&property=Playback&value=exit");
    }

    public static URL commandSetdeletesinglefileUrl(String fileName) {
        try {
            return buildUrl("action=del&property=" + URLEncoder.encode(fileName, "UTF-8"));
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Sends a GET and returns the body as text, or null on any error or a non-200 status.
     */
    public static String sendRequest(URL url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return null;
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int size;
            while ((size = in.read(buffer)) > 0)
                out.write(buffer, 0, size);
            in.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            Log.i("CameraCommand", "no reply from " + url + ": " + e);
            return null;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    public static class SendRequest extends AsyncTask<URL, Integer, String> {
        @Override
        protected String doInBackground(URL... params) {
            return sendRequest(params[0]);
        }
    }
}
