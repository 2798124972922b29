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

    /** xUtils drops a tap that comes within 300 ms of the one before, as a double tap. */
    public static void tap(android.view.View view) throws InterruptedException {
        Thread.sleep(350);
        org.robolectric.shadows.ShadowLooper.idleMainLooper(350, java.util.concurrent.TimeUnit.MILLISECONDS);
        view.performClick();
    }

    /** FileProvider caches its roots statically, and each test has its own files folder. */
    public static void forgetFileProviderRoots() throws Exception {
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    @org.junit.Before
    public void freshFileProvider() throws Exception {
        forgetFileProviderRoots();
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
