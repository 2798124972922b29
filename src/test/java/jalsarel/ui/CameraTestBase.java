package jalsarel.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import dashcam.DashcamServer;

/** Points the camera address at this machine and runs the dashcam stand-in on a test folder. */
public abstract class CameraTestBase {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    protected DashcamServer camera;

    protected void startCamera(String winsys) throws Exception {
        // each test runs its own camera: no pooled connection to a stopped one
        System.setProperty("http.keepAlive", "false");
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007F; // 127.0.0.1
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setDhcpInfo(dhcp);
        camera = new DashcamServer(folder.getRoot(), 80, winsys, 2, 1).start();
    }

    protected File cameraFile(String path, String content) throws Exception {
        File file = new File(folder.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes());
        return file;
    }

    @After
    public void stopCamera() {
        if (camera != null) camera.stop();
        MainActivity.isWifiConnected = false;
    }

    /** Runs the main looper until condition holds, letting AsyncTasks finish on their threads. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
