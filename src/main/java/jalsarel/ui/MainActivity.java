/*
 * The main screen: hosts the camera, camera-files and local-files fragments in fl_main and
 * switches them with the tab buttons; two more buttons open Contact us and the crash logs.
 * isWifiConnected says whether the camera answered; getAppDir is the folder downloads land in.
 */
package jalsarel.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.sys.cardvr.R;

import java.io.File;

import jalsarel.ui.activity.ContactUsActivity;
import jalsarel.ui.fragment.DeviceFileFragment;
import jalsarel.ui.fragment.DeviceFragment;
import jalsarel.ui.fragment.LocalFileFragment;

public class MainActivity extends FragmentActivity implements View.OnClickListener {

    public static boolean isWifiConnected = false;
    public static String sAppName = "CarDVR";
    public static String sAppDir;

    private Fragment mDeviceFragment;
    private Fragment mDeviceFileFragment;
    private Fragment mLocalFileFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        for (int id : new int[]{R.id.tab_device, R.id.tab_device_file, R.id.tab_local_file,
                R.id.tab_contact_us, R.id.tab_crash_log}) {
            findViewById(id).setOnClickListener(this);
        }
        onClick(findViewById(R.id.tab_device));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_device:
                if (mDeviceFragment == null) mDeviceFragment = DeviceFragment.newInstance("");
                showFragment(mDeviceFragment);
                break;
            case R.id.tab_device_file:
                if (mDeviceFileFragment == null) mDeviceFileFragment = new DeviceFileFragment();
                showFragment(mDeviceFileFragment);
                break;
            case R.id.tab_local_file:
                if (mLocalFileFragment == null) mLocalFileFragment = LocalFileFragment.newInstance("");
                showFragment(mLocalFileFragment);
                break;
            case R.id.tab_contact_us:
                startActivity(new Intent(this, ContactUsActivity.class));
                break;
            case R.id.tab_crash_log:
                startActivity(new Intent(this, CrashlogListActivity.class));
                break;
        }
    }

    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_main, fragment)
                .commitAllowingStateLoss();
    }

    /**
     * A DHCP address int, lowest byte first, in dotted form: 0x0101A8C0 gives "192.168.1.1".
     */
    public static String intToIp(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + ((i >> 24) & 0xFF);
    }

    /**
     * The app's download folder, sAppName under the app's external files folder; made when
     * missing.
     */
    public static File getAppDir() {
        File dir = new File(VLCApplication.getAppContext().getExternalFilesDir(null), sAppName);
        if (!dir.exists())
            dir.mkdirs();
        sAppDir = dir.getPath();
        return dir;
    }
}
