/*
 * Hosts the device file screen and picks which child view fills it from the camera's reported
 * status. onCreateView colours the status bar by the app's "customer" metadata. Each onResume
 * starts a background status request. When the reply contains "OK", the value after the winsys key
 * decides between the folder grid and the file browser. That choice goes into fl_content, and each
 * child instance is created once and reused.
 */
package jalsarel.ui.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.sys.cardvr.R;

import java.net.URL;

import org.xutils.view.annotation.ContentView;
import org.xutils.x;

import tw.com.a_i_t.IPCamViewer.CameraCommand;

import vlcplay.util.ConstantsUtil;

@ContentView(R.layout.fargment_device_file)
public class DeviceFileFragment extends Fragment {
    private FileBrowserFragment mFileBrowserFragment;
    private DeviceFileFolderFragment deviceFileFolderFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = x.view().inject(this, inflater, container);

        String customer = ConstantsUtil.getAppMetaData(getActivity(), "customer");

        try{
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Customer "EDM" gets black_333333 and every other value gets status_bar. Any
            // exception here is only logged, so the view is still returned.
            window.setStatusBarColor(getResources().getColor("EDM".equalsIgnoreCase(customer) ? R.color.black_333333 : R.color.status_bar));
        }catch (Exception e){
            e.printStackTrace();
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the hosted child can switch if the camera's answer changes.
        new GetCameraStatus().execute();
    }

    private void replaceFragment(Fragment fragment) {
        // The status reply arrives asynchronously and may come after detach.
        // commitAllowingStateLoss lets the replace go through even after state has been saved.
        if (!isAdded())
            return;
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_content, fragment);
        transaction.commitAllowingStateLoss();
    }

    private class GetCameraStatus extends AsyncTask<URL, Integer, String> {
        @Override
        protected String doInBackground(URL... params) {
            URL url = CameraCommand.commandCameraStautsUrl();
            String info = null;
            // A null URL skips the request, so info stays null and onPostExecute changes nothing.
            if (url != null) {
                info = CameraCommand.sendRequest(url);
            }
            return info;
        }

        @Override
        protected void onPostExecute(String info) {
            // A null reply or one without "OK" leaves the current child in place.
            if (info != null && info.contains("OK")) {
                String version = "";
                String[] ary = info.split("Camera.Preview.MJPEG.status.winsys=");
                Log.i("length=", "" + ary.length);
                // For a reply holding "...winsys=X" followed by a line separator, ary[1] starts
                // with X, and splitting it on the line separator gives version "X". If the key is
                // absent, version stays "" and is still passed to is88Series.
                if (ary.length > 1) {
                    ary = ary[1].split(System.getProperty("line.separator"));
                    version = ary[0];
                }
                if (ConstantsUtil.is88Series(version)) {
                    // Both children are created lazily and cached, so repeated resumes reuse the
                    // same instance.
                    if (deviceFileFolderFragment == null) {
                        deviceFileFolderFragment = new DeviceFileFolderFragment();
                    }
                    replaceFragment(deviceFileFolderFragment);
                } else {
                    if (mFileBrowserFragment == null) {
                        mFileBrowserFragment = FileBrowserFragment.newInstance("\u53d1\u73b0");
                    }
                    replaceFragment(mFileBrowserFragment);
                }
            }
            super.onPostExecute(info);
        }
    }
}
