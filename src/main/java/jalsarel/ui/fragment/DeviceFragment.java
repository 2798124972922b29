/*
 * Drives a dashcam's Wi-Fi connection screen and a bulk GPS-log download. A connectivity receiver
 * and onResume both run GetTimeStamp, whose "OK" reply marks the camera reachable through
 * MainActivity.isWifiConnected, sets the camera clock and runs GetRecordStatus to relabel the
 * connect button. Tapping connect reuses GetRecordStatus with a listener that reads the winsys
 * value and opens PreviewActivity, either directly or after GetRTPS_AV1 picks a stream URL.
 * Tapping download pages the camera's file list into static lists, queues every ".MOV" entry and
 * hands them one at a time to downloadFile, which starts a DownloadTask whose completion calls
 * downloadFile again until the queue is empty.
 */
package jalsarel.ui.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.sys.cardvr.R;

import jalsarel.ui.MainActivity;
import jalsarel.ui.PreviewActivity;
import jalsarel.ui.VLCApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import tw.com.a_i_t.IPCamViewer.CameraCommand;
import tw.com.a_i_t.IPCamViewer.CameraUIConfig;
import tw.com.a_i_t.IPCamViewer.FileBrowser.FileBrowser;
import tw.com.a_i_t.IPCamViewer.FileBrowser.Model.FileNode;

import vlcplay.util.ConstantsUtil;

@ContentView(R.layout.device)
public class DeviceFragment extends Fragment {

    @ViewInject(R.id.device_connect)
    private Button connectButton;

    @ViewInject(R.id.rl_parent)
    private RelativeLayout parentRl;

    @ViewInject(R.id.textView)
    private TextView titleTv;

    private String mIp;
    /**
     * Starts true and is cleared only when a status reply contains the winsys marker; both
     * GetRecordStatus and the connect listener rewrite it on every reply they parse.
     */
    boolean isIllegaldevice = true;

    /**
     * Registered in onCreateView and unregistered in onDestroy; the getActivity check returns
     * early when the fragment is no longer attached, since getSystemService and getString need the
     * activity.
     */
    private BroadcastReceiver myNetReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (getActivity() == null) return;
            String action = intent.getAction();
            ConnectivityManager myCM;

            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

                myCM = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

                NetworkInfo myNetInfo = myCM.getActiveNetworkInfo();

                if (myNetInfo != null && myNetInfo.isAvailable()) {
                    myNetInfo.getTypeName();

                    // Wi-Fi alone does not prove the camera is reachable, so a Wi-Fi network
                    // triggers a timestamp probe whose reply sets isWifiConnected; mobile data or
                    // no network clear the flag at once and reset the button text.
                    switch (myNetInfo.getType()) {

                        case ConnectivityManager.TYPE_WIFI:

                            // Query Time Stamp
                            GetTimeStamp getTimeStamp = new GetTimeStamp();
                            getTimeStamp.execute();
                            break;

                        case ConnectivityManager.TYPE_MOBILE:

                        {
                            connectButton.setText(getString(R.string.connect_recorder));
                            MainActivity.isWifiConnected = false;
                        }
                        break;
                    }

                } else {
                    // NoConnection
                    MainActivity.isWifiConnected = false;
                    connectButton.setText(getString(R.string.connect_recorder));
                }
            }

        }
    };

    private static final String KEY_MEDIA_URL = "mediaUrl";

    /**
     * Static state is shared by every instance and by the static downloadFile and DownloadTask:
     * sFileList collects all listing pages, sSelectedFiles is the download queue, maxLength is the
     * queue size when filled, and progressDialog is the overall dialog that downloadFile advances.
     */
    private static int mFilelistId = 0;
    private static int maxLength;
    private static ProgressDialog progressDialog;
    private static ArrayList<FileNode> sFileList =
            new ArrayList<FileNode>();
    private static List<FileNode> sSelectedFiles =
            new LinkedList<FileNode>();
    private static int sNotificationCount = 0;
    private static DownloadTask sDownloadTask = null;
    /**
     * Set to 1 when a DownloadTask starts and to 2 when it finishes, whatever the result; a
     * cancelled task leaves it at 1.
     */
    public static int isDownLoadSuccess = 0;
    private String mDirectory = "Normal";
    /**
     * Paging offset returned by retrieveFileList: reset to 0 before the first page and passed back
     * in by each continuation task, so only one listing chain should run at a time.
     */
    private int mfrom;

    DownloadFileListTask flistdTask = null;
    DownloadFileListTask.ContiunedDownloadTask cflistdTask = null;

    private String mPath = "/cgi-bin/Config.cgi";

    /**
     * Puts param1 in the arguments bundle under the key "ARGS".
     */
    public static DeviceFragment newInstance(String param1) {

        Bundle args = new Bundle();
        args.putString("ARGS", param1);

        DeviceFragment fragment = new DeviceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inject must run first because the following lines use connectButton, titleTv and
        // parentRl, which it fills.
        View view = x.view().inject(this, inflater, container);
        connectButton.setText(getString(R.string.enter_recorder));

        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        // Registering here rather than in onResume keeps the receiver active until onDestroy,
        // matching the unregister there.
        getActivity().registerReceiver(myNetReceiver, intentFilter);
        // The "customer" meta-data value selects branding: "EDM", compared ignoring case, switches
        // status bar colour, title, background and button style; any other value, including null,
        // keeps the default look.
        String metaData = ConstantsUtil.getAppMetaData(getActivity(), "customer");
        // Status bar colour calls are wrapped so any exception thrown there is printed and the
        // branding below still runs.
        try {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if ("EDM".equalsIgnoreCase(metaData))
                window.setStatusBarColor(getResources().getColor(R.color.black_333333));
            else window.setStatusBarColor(getResources().getColor(R.color.status_bar));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if ("EDM".equalsIgnoreCase(metaData)) {
            titleTv.setText(R.string.app_name_edm);
            parentRl.setBackgroundResource(R.mipmap.bg_device_edm);
            connectButton.setText(R.string.enter_recorder_edm);
            connectButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.white_FFFFFF));
            connectButton.setBackgroundResource(R.drawable.button_style_edm);
        }
        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        GetTimeStamp getTimeStamp = new GetTimeStamp();
        getTimeStamp.execute();
        // The gateway of the current DHCP lease is used as the host for downloadGPS; it is read
        // only while mIp is null, so a later network change keeps the first non-zero gateway, and
        // a zero gateway leaves mIp null.
        if (mIp == null) {
            DhcpInfo dhcpInfo = ((WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE))
                    .getDhcpInfo();
            if (dhcpInfo != null && dhcpInfo.gateway != 0)
                mIp = MainActivity.intToIp(dhcpInfo.gateway);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (myNetReceiver != null) {
            getActivity().unregisterReceiver(myNetReceiver);
        }
    }

    @Event(R.id.device_connect)
    private void connect(View view) {


        // Without a confirmed camera the button opens system Wi-Fi settings; with one it queries
        // record status and decides the preview path from the reply.
        if (!MainActivity.isWifiConnected) {
            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        } else {
            GetRecordStatus recordStatus = new GetRecordStatus(new OnGetRecordStatusListener() {
                @Override
                public void onGetRecordStatus(String s) {
                    String winsys = "";
                    String marker = "Camera.Preview.MJPEG.status.winsys=";
                    String[] arrayString = s.split(marker);
                    if (arrayString.length > 1) {
                        isIllegaldevice = false;
                        // Takes the text after the marker up to the next line separator, e.g. a
                        // reply containing "...winsys=ABC" followed by a newline and more lines
                        // yields "ABC".
                        winsys = s.split(marker)[1].split(System.getProperty("line.separator"))[0];
                    } else {
                        isIllegaldevice = true;
                    }

                    if (isIllegaldevice) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.Illegaldevice), Toast.LENGTH_LONG).show();
                    } else {
                        Log.e("Test-88", "winsys  :  " + winsys);
                        // 88-series devices go straight to PreviewActivity with an empty stream
                        // URL; others need a stream query, which runs only for the cdvView UI
                        // type, so other UI types start nothing here.
                        if (ConstantsUtil.is88Series(winsys)) {

                            Intent previewIntent = PreviewActivity.initIntent(getActivity(), "", winsys);
                            startActivity(previewIntent);
                        } else if (CameraUIConfig.uiType == CameraUIConfig.cdvView) {
                            // Directly query RTSP stream

                            GetRTPS_AV1 getRTSP = new GetRTPS_AV1(winsys);
                            getRTSP.execute();
                        }

                    }

                }
            });
            recordStatus.execute();
        }
    }

    /**
     * Probes the camera with the timestamp command; its onPostExecute is the only place in this
     * file that sets isWifiConnected to true.
     */
    private class GetTimeStamp extends AsyncTask<URL, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(URL... params) {

            URL u = CameraCommand.commandTimeStampUrl();

            if (u != null) {
                try {
                    // Waits 100 ms before sending; an interrupt is printed and the request still
                    // goes out.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return CameraCommand.sendRequest(u);
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String s) {

            // Any reply containing "OK" counts as success; null (no URL or no reply) or other text
            // marks the camera as not connected. On success the camera clock is set and record
            // status is fetched with no listener, so only the button label changes.
            if (s != null && s.contains("OK")) {
                MainActivity.isWifiConnected = true;

                URL u = CameraCommand.commandCameraTimeSettingsUrl();
                if (u != null) {
                    // Configure Current Time
                    CameraCommand.SendRequest sr = new CameraCommand.SendRequest();
                    sr.execute(u);
                }

                //Query Record Status
                GetRecordStatus getRecordStatus = new GetRecordStatus(null);
                getRecordStatus.execute();
            } else {
                MainActivity.isWifiConnected = false;
            }
        }

    }

    /**
     * Queries which RTSP stream the camera offers and opens PreviewActivity with a matching URL,
     * falling back to MJPEG over HTTP.
     */
    private class GetRTPS_AV1 extends AsyncTask<URL, Integer, String> {
        private String winSys;
        String CamIp;

        public GetRTPS_AV1(String winSys) {
            this.winSys = winSys;
        }

        @Override
        protected void onPreExecute() {

            // The camera IP is read on the main thread before the query, and every URL built in
            // onPostExecute uses this value.
            CamIp = CameraCommand.getCameraIp();

            Log.i("Get Camera IP", "IP=" + CamIp);

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(URL... params) {
            URL u = CameraCommand.commandQueryAV1Url();

            if (u != null) {
                return CameraCommand.sendRequest(u);
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            if (getContext() == null) return;
            WifiManager wm = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

            DhcpInfo d = wm.getDhcpInfo();
            // Proceeds when either a DHCP gateway exists or a camera IP was found; otherwise the
            // user gets a DHCP error dialog and no preview starts.
            if ((d != null && d.gateway != 0) || CamIp != null) {

                String mediaStreamURL = "http://" + CamIp + "/cgi-bin/liveMJPEG";

                // Parse the query result
                if (result != null) {
                    try {
                        String marker = "Camera.Preview.RTSP.av=";

                        // A missing marker throws ArrayIndexOutOfBoundsException and a non-numeric
                        // value NumberFormatException; both land in the catch below, leaving the
                        // MJPEG URL.
                        String prefX = result.split(marker)[1];
                        String dividerMarker = System.getProperty("line.separator");
                        int av = Integer.parseInt(prefX.split(dividerMarker)[0]);

                        switch (av) {
                            case 1:

                                mediaStreamURL = "rtsp://" + CamIp + "/liveRTSP/av1";
                                break;

                            case 2:
                                mediaStreamURL = "rtsp://" + CamIp + "/liveRTSP/v1";
                                break;

                            case 3:
                                mediaStreamURL = "rtsp://" + CamIp + "/liveRTSP/av2";
                                break;

                            case 4:
                                mediaStreamURL = "rtsp://" + CamIp + "/liveRTSP/av4";
                                break;

                            default:
                                break;
                        }
                    } catch (Exception e) {
                        // keep the MJPEG URL when the reply can't be parsed
                    }
                }

                Intent previewIntent = PreviewActivity.initIntent(getActivity(), mediaStreamURL, winSys);
                startActivity(previewIntent);

                super.onPostExecute(result);
            } else {
                AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();

                dialog.setTitle(getResources().getString(R.string.dialog_DHCP_error));
                dialog.setButton(AlertDialog.BUTTON_NEUTRAL, getResources().getString(R.string.label_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                dialog.show();
            }

        }
    }

    /**
     * Fetches the camera status and classifies the device by whether the reply carries the winsys
     * marker, updating connectButton and optionally handing the raw reply to a listener.
     */
    private class GetRecordStatus extends AsyncTask<URL, Integer, String> {

        private OnGetRecordStatusListener onGetRecordStatusListener;

        public GetRecordStatus(OnGetRecordStatusListener onGetRecordStatusListener) {
            this.onGetRecordStatusListener = onGetRecordStatusListener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(URL... params) {
            URL u = CameraCommand.commandCameraStautsUrl();

            if (u != null) {
                return CameraCommand.sendRequest(u);
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            if (getActivity() == null) return;

            // A null reply or one without "OK" changes nothing, leaving isIllegaldevice and the
            // button label as they were.
            if (result != null && result.contains("OK")) {
                String marker = "Camera.Preview.MJPEG.status.winsys=";
                String[] arrayString = result.split(marker);
                Log.i("length=", "" + arrayString.length);

                // split returns one element when the marker is absent, so length 1 means no winsys
                // field; the listener is called either way and tells an illegal device by it.
                if (arrayString.length == 1) {
                    isIllegaldevice = true;

                    // 設置button text
                    connectButton.setText(VLCApplication.getAppResources().getString(R.string.connect_recorder));
                } else {
                    isIllegaldevice = false;
                    String metaData = ConstantsUtil.getAppMetaData(getActivity(), "customer");
                    connectButton.setText("EDM".equalsIgnoreCase(metaData) ? getString(R.string.enter_recorder_edm) : VLCApplication.getAppResources().getString(R.string.enter_recorder));
                }
                if (onGetRecordStatusListener != null) {
                    onGetRecordStatusListener.onGetRecordStatus(result);
                }
            }

            super.onPostExecute(result);
        }
    }

    /**
     * Callback used by connect to receive the raw status reply on the main thread, after
     * GetRecordStatus has already set the button label.
     */
    private interface OnGetRecordStatusListener {
        void onGetRecordStatus(String s);
    }

    @Event(R.id.device_download)
    private void downloadGPS(View view) {
        // The shared progressDialog must exist before the listing starts, because the listing's
        // completion calls setMax on it and downloadFile advances it.
        showProgress();
        try {
            flistdTask = new DownloadFileListTask();
            // mIp is filled from the DHCP gateway in onResume; the FileBrowser built here is
            // passed through every listing page, so the continuation tasks reuse the same
            // endpoint.
            flistdTask.execute(new FileBrowser(new URL("http://" + mIp + mPath),
                    16));
        } catch (MalformedURLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Static nested, so it holds no fragment reference; it downloads one URL into
     * MainActivity.getAppDir while keeping Wi-Fi and CPU awake.
     */
    private static class DownloadTask extends AsyncTask<URL, Long, Boolean> {
        Context mContext;
        private ProgressDialog mProgressDialog;
        WifiManager.WifiLock mWifiLock;
        PowerManager.WakeLock mWakeLock;
        boolean mCancelled;
        String mIp, mFileName;

        DownloadTask(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            isDownLoadSuccess = 1;
            Log.i("DownloadTask", "onPreExecute");

            WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            mWifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "DownloadTask");
            // Both locks are acquired here and released in onPostExecute or onCancelled, so every
            // started task must reach one of those to let the device sleep.
            mWifiLock.acquire();
            PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DownloadTask");
            mWakeLock.acquire();

            mCancelled = false;

            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(URL... params) {
            Log.i("DownloadTask", "doInBackground " + params[0]);
            try {
                mIp = params[0].getHost();
                HttpURLConnection urlConnection = (HttpURLConnection) params[0].openConnection();
                urlConnection.setRequestMethod("GET");
                // Connect times out after 3 s and each read after 10 s; either raises an
                // IOException that makes the task return false.
                urlConnection.setConnectTimeout(3 * 1000);
                urlConnection.setReadTimeout(10 * 1000);
                urlConnection.setUseCaches(false);
                urlConnection.setDoInput(true);
                // Requesting identity encoding keeps Content-Length equal to the bytes written to
                // disk, which the progress math relies on.
                urlConnection.setRequestProperty("Accept-Encoding", "identity");
                urlConnection.connect();
                InputStream inStream = urlConnection.getInputStream();
                // The local name is the URL path after its last separator, e.g. a path ending
                // "/REC/FILE001.NMEA" is saved as "FILE001.NMEA".
                mFileName = params[0].getFile().substring(
                        params[0].getFile().lastIndexOf(File.separator)+1);
                File dir = MainActivity.getAppDir();
                File file = new File(dir, mFileName);

                Log.i("Path", dir.getPath() + File.separator + mFileName);

                // Any existing file with that name is deleted first, so the download always starts
                // from an empty file.
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();
                FileOutputStream outStream = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int size;
                Log.i("progress",
                        "Content-Length: " + urlConnection.getContentLength());
                // A negative Content-Length means the server reported no size, and the per-file
                // dialog is closed here.
                if (urlConnection.getContentLength() < 0)
                    hideProgress();

                // Progress is published before the chunk is written, so the reported file length
                // trails the real count by up to one 1024-byte chunk. The cancel flag is checked
                // after each write; a cancelled download deletes its partial file and returns
                // false.
                while ((size = inStream.read(buffer)) > 0) {
                    publishProgress((long) urlConnection.getContentLength(),
                            file.length());
                    outStream.write(buffer, 0, size);
                    if (mCancelled) {
                        urlConnection.disconnect();
                        break;
                    }
                }
                outStream.close();

                if (mCancelled && file.exists()) {
                    file.delete();
                    return false;
                }
                inStream.close();
                urlConnection.disconnect();
            } catch (IOException ex) {
                ex.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onProgressUpdate(Long... progress) {
            if (mProgressDialog != null) {
                long max = progress[0].intValue();
                long value = progress[1].intValue();
                String units = "KB";
                mProgressDialog.setTitle("Downloading " + mFileName);
                if (max != -1) {
                    if (max > 1024) {
                        max /= 1024;
                        value /= 1024;
                    } else
                        units = "Bytes";
                    if (max > 1024) {
                        max /= 1024;
                        value /= 1024;
                        units = "MB";
                    }
                } else {
                    value /= (1024 * 1024);
                    max = value * 2;
                }
                Log.i("Progress", "Progress " + value);
                mProgressDialog.setMax((int) (max));
                mProgressDialog.setProgress((int) (value));
                mProgressDialog.setProgressNumberFormat("%1d/%2d ".concat(units));
            }
            super.onProgressUpdate(progress);
        }

        /**
         * Besides setting the flag read by the copy loop, it deselects and empties the queue, so
         * downloadFile has nothing left to start after this task ends.
         */
        private void cancelDownload() {
            mCancelled = true;
            for (FileNode node : sSelectedFiles) {
                node.mSelected = false;
            }
            sSelectedFiles.clear();
        }

        /**
         * Per-file dialog, separate from the fragment's static progressDialog; onProgressUpdate
         * updates it only after this has been called.
         */
        void showProgress(Context context) {
            mContext = context;
            if (mProgressDialog != null && mProgressDialog.isShowing())
                mProgressDialog.dismiss();
            mProgressDialog = new ProgressDialog(mContext);

            mProgressDialog.setMessage(context.getString(R.string.wait));

            mProgressDialog.setCancelable(false);
            mProgressDialog.setMax(100);
            mProgressDialog.setProgress(0);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.show();
        }

        void hideProgress() {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        }

        @Override
        protected void onCancelled() {
            Log.i("DownloadTask", "onCancelled");
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
            sDownloadTask = null;
            // Released here as well as in onPostExecute because only one of the two runs for a
            // given task.
            mWakeLock.release();
            mWifiLock.release();
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Set to 2 whether the download succeeded or failed.
            isDownLoadSuccess = 2;

            Log.i("DownloadTask", "onPostExecute " + mFileName + " "
                    + (mCancelled ? "CANCELLED"
                    : (result ? "SUCCESS" : "FAIL")));

            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
            sDownloadTask = null;
            mWakeLock.release();
            mWifiLock.release();
            // Chaining point: unless cancelled, the next queued file starts even after a failed
            // download, so downloads run strictly one after another.
            if (!mCancelled)
                downloadFile(mContext);
            super.onPostExecute(result);
        }
    }

    /**
     * Pages through the camera's file list starting at offset 0; each page is appended to
     * sFileList and, while the browser reports incomplete and the last page had entries, a
     * ContiunedDownloadTask fetches the next page from mfrom.
     */
    private class DownloadFileListTask
            extends AsyncTask<FileBrowser, Integer, FileBrowser> {
        protected void onPreExecute() {
            // Clearing the static lists here means a new listing discards any queue left from an
            // earlier run.
            sFileList.clear();
            sSelectedFiles.clear();
            mfrom = 0;
            super.onPreExecute();
        }

        protected FileBrowser doInBackground(FileBrowser... files) {
            Log.i("Browser", "From" + mfrom);
            mfrom = files[0].retrieveFileList(mFilelistId,
                    mDirectory, FileNode.Format.all,
                    0);
            return files[0];
        }

        protected void onPostExecute(FileBrowser files) {
            if (getActivity() == null) return;

            List<FileNode> filenode = files.getFileList();
            sFileList.addAll(filenode);

            if (files.isCompleted()) {

                // Selection is by ".MOV" suffix over the whole accumulated list and happens only
                // once the listing is complete, so maxLength counts every matching file.
                for (int i = 0; i < sFileList.size(); i++) {
                    if (sFileList.get(i).mName.endsWith(".MOV")) {
                        sSelectedFiles.add(sFileList.get(i));
                        Log.e("file", sFileList.get(i).mName);
                    }
                }

                maxLength = sSelectedFiles.size();
                progressDialog.setMax(maxLength);
                downloadFile(getActivity());
            }
            // An incomplete listing whose last page came back empty ends the chain without filling
            // the queue or calling downloadFile.
            if (!files.isCompleted() && filenode.size() != 0) {
                cflistdTask = new ContiunedDownloadTask();
                cflistdTask.execute(files);

            }

        }

        /**
         * Same page handling as the outer task but resumes from the offset left in mfrom, creating
         * a new instance of itself until the listing completes or returns an empty page.
         */
        private class ContiunedDownloadTask
                extends AsyncTask<FileBrowser, Integer, FileBrowser> {

            protected FileBrowser doInBackground(FileBrowser... files) {
                mfrom = files[0].retrieveFileList(mFilelistId,
                        mDirectory, FileNode.Format.all,
                        mfrom);
                return files[0];
            }

            protected void onPostExecute(FileBrowser files) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    List<FileNode> filenode = files.getFileList();
                    sFileList.addAll(filenode);

                    if (files.isCompleted()) {

                        for (int i = 0; i < sFileList.size(); i++) {
                            if (sFileList.get(i).mName.endsWith(".MOV")) {
                                sSelectedFiles.add(sFileList.get(i));
                                Log.e("file", sFileList.get(i).mName);
                            }
                        }
                        maxLength = sSelectedFiles.size();
                        progressDialog.setMax(maxLength);
                        downloadFile(getActivity());
                    }
                    if (!files.isCompleted() && filenode.size() != 0) {
                        cflistdTask = new ContiunedDownloadTask();
                        cflistdTask.execute(files);
                    }
                }
            }
        }
    }

    /**
     * Pops the head of sSelectedFiles and starts its download; DownloadTask.onPostExecute calls
     * back here, so each call handles exactly one file and an empty queue ends the chain and closes
     * the overall dialog.
     */
    private static void downloadFile(Context context) {
        if (sSelectedFiles.size() == 0) {
            progressDialog.dismiss();
            return;
        }
        FileNode oneFileNode = sSelectedFiles.remove(0);
        // Progress counts files taken so far: with 3 queued, the first call leaves 2 and shows 1
        // of 3; the last leaves 0, shows 3 and dismisses the dialog.
        progressDialog.setProgress(maxLength - sSelectedFiles.size());

        if (sSelectedFiles.size() <= 0)
            progressDialog.dismiss();
        oneFileNode.mSelected = false;
        String url = oneFileNode.mName;

        // The GPS log sits next to the video, with ".NMEA" instead of ".MOV" and "REC" as folder
        String gpsurl = url.replace(".MOV", ".NMEA");
        // Takes the three characters at indexes 11 to 13 of the path and replaces every occurrence
        // of that sequence with "REC"; a path shorter than 14 characters throws
        // StringIndexOutOfBoundsException.
        String gpsdirection = gpsurl.substring(11, 14);
        final String newurl = gpsurl.replace(gpsdirection, "REC");
        // The local copy has the log's name, as DownloadTask saves it.
        final String targetName = newurl.substring(newurl.lastIndexOf("/") + 1);

        // The host comes from CameraCommand.getCameraIp, not from the mIp used for the listing.
        final String urlString = "http://" + CameraCommand.getCameraIp() + newurl;

        File dir = MainActivity.getAppDir();
        final File file = new File(dir, targetName);

        Log.i("Path", dir.getPath() + File.separator + targetName);

        // An existing local file prompts before overwriting: cancel closes this dialog and the
        // overall one, which ends the chain with the remaining files still queued, while confirm
        // deletes the file and starts the download.
        if (file.exists()) {
            AlertDialog alertDialog = new AlertDialog.Builder(context)
                    .create();
            alertDialog.setTitle(targetName);
            alertDialog.setMessage(context.getString(R.string.overwrite));
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                    context.getString(R.string.cancle),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            progressDialog.dismiss();
                            dialog.dismiss();
                        }
                    });
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                    context.getString(R.string.makesure),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            file.delete();
                            URL url;
                            try {
                                // sDownloadTask holds the running task and is set back to null
                                // when it finishes or is cancelled.
                                sDownloadTask = new DownloadTask(context);
                                url = new URL(urlString);
                                sDownloadTask.execute(url);
                            } catch (MalformedURLException ex) {
                                ex.printStackTrace();
                            }
                            dialog.dismiss();
                        }
                    });
            alertDialog.show();
        } else {
            URL downloadUrl;
            try {
                sDownloadTask = new DownloadTask(context);
                downloadUrl = new URL(urlString);
                sDownloadTask.execute(downloadUrl);
            } catch (MalformedURLException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * 顯示進度條
     */
    private void showProgress() {

        // Any dialog still showing from an earlier run is dismissed before a new one replaces the
        // static reference; its max stays at the default until the listing completes and sets it
        // to the queue size.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        progressDialog = new ProgressDialog(getContext());

        progressDialog.setMessage(getContext().getString(R.string.wait));

        progressDialog.setCancelable(false);
        progressDialog.setProgress(0);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.show();
    }



}
