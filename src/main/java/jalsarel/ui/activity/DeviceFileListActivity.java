/*
 * Lists the files stored on a camera reached over Wi-Fi and lets the user stream them over HTTP.
 * In edit mode, the user can download or delete the selected files instead. On every resume an
 * EnterPlaybackMode task sends the camera's playback command, and its first completion starts
 * LoadFileListTask, which chains ContinueLoadTask pages into the static sFileList; onPause sends
 * the exit command and pauses any running download. The static sSelectedFiles list doubles as the
 * work queue: DownloadTask and CameraDeleteFile each handle index 0, remove it, and start the next
 * task from onPostExecute. A WifiState receiver re-enters playback when Wi-Fi reconnects, and wake
 * and Wi-Fi locks are held while a download batch runs.
 */
package jalsarel.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.sys.cardvr.R;

import jalsarel.ui.MainActivity;
import jalsarel.ui.RemoteImageDisplayActivity;
import jalsarel.ui.activity.player.ExoVideoPlayerActivity;
import jalsarel.ui.activity.player.VLCVideoPlayerActivity;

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
import java.util.Locale;

import org.xutils.common.util.LogUtil;

import tw.com.a_i_t.IPCamViewer.CameraCommand;
import tw.com.a_i_t.IPCamViewer.FileBrowser.FileBrowser;
import tw.com.a_i_t.IPCamViewer.FileBrowser.FileListAdapter;
import tw.com.a_i_t.IPCamViewer.FileBrowser.Model.FileNode;
import tw.com.a_i_t.IPCamViewer.FileBrowser.ViewTag;

import videoedit.utils.ToastUtils;

import vlcplay.util.ConstantsUtil;
import vlcplay.util.SystemUtil;

/**
 * The file list and the selection live in static fields shared by every instance, so each new
 * instance clears them in initData and initListView before loading.
 */
public class DeviceFileListActivity extends Activity {
    /**
     * Appended to mIp in startLoadFileList to form the URL handed to FileBrowser.
     */
    public final static String DEFAULT_PATH                         = "/cgi-bin/Config.cgi";
    /**
     * Rows shown by the adapter; loading tasks append pages to it, successful deletes remove
     * entries, and each change is followed by notifyDataSetChanged.
     */
    private static ArrayList<FileNode> sFileList                     = new ArrayList<>();
    public final static int         RESULT_STATE                     = 1;
    /**
     * Selected nodes in tap order. Downloads and deletes always work on index 0 and remove it when
     * each task finishes, so the list empties as a batch progresses.
     */
    private static List<FileNode> sSelectedFiles                   = new LinkedList<>();
    private ListView mFileListView;
    private String mPath;
    private FileListAdapter mFileListAdapter;
    /**
     * Task loading the first page; replaced, and the old one cancelled, when startLoadFileList
     * runs while a load chain is still marked active.
     */
    private LoadFileListTask flistdTask                       = null;
    /**
     * Offset returned by retrieveFileList. It is reset to 0 by LoadFileListTask.onPreExecute and
     * passed to each ContinueLoadTask so every page continues where the previous one stopped.
     */
    private int mfrom;
    private String mDirectory;
    private String mIp;
    private BroadcastReceiver mNetworkReceiver;
    /**
     * Read from the launch intent (0 when absent) and passed unchanged to every retrieveFileList
     * call.
     */
    private int mFileListId;
    private ProgressDialog mProgDlg;
    /**
     * Set only by the delete dialog's Cancel button and checked before the next CameraDeleteFile
     * is started, so the request already in flight still completes.
     */
    private boolean mCancelDelete;
    /**
     * Selection size captured when a delete run starts; it is the dialog's maximum, and progress
     * is this minus the files still queued.
     */
    private int mTotalSelectFile;
    /**
     * Reset at the start of each delete run and set when any response contains 723, so the
     * locked-file toast is shown once when the run ends.
     */
    private boolean mFileLockFlag;
    private Button mSaveButton;
    private Button mDeleteButton;
    /**
     * True while some task wants the busy indicator; setWaitingState only redraws the indicator
     * when this value changes.
     */
    private boolean mWaitingState = false;
    /**
     * The indicator is only drawn while this is true; restoreWaitingIndicator sets it on every
     * resume.
     */
    private boolean mWaitingVisible = false;
    /**
     * 0 before any download, 1 from DownloadTask.onPreExecute until its onPostExecute sets 2;
     * onResume re-shows the progress dialog only in state 1.
     */
    public int isDownLoadSuccess = 0;
    /**
     * Current download; nulled in onPostExecute and onCancelled. While it is non-null,
     * startLoadFileList re-shows its progress instead of reloading the list.
     */
    private DownloadTask mDownloadTask                       = null;
    /**
     * Set by pauseDownload when the playback exit interrupts a transfer. LoadFileListTask then
     * keeps the selection, and EnterPlaybackMode's completion restarts downloading from the queue
     * head.
     */
    private boolean isDownloadPause = false;
    /**
     * Lets WifiState ignore the first CONNECTIVITY_ACTION delivered after each registration in
     * onResume, so only later connectivity changes re-enter playback.
     */
    private boolean isFirstResume = true;

    private EnterPlaybackMode enterPlaybackMode;
    private LoadFileListTask.ContinueLoadTask cflistdTask                      = null;
    /**
     * False after initData. The first EnterPlaybackMode completion loads the list and sets it, so
     * later re-entries on resume or Wi-Fi reconnect skip the reload.
     */
    private boolean isPlackbackMode = false;
    private ConstraintLayout topCl;
    private TextView backTv;
    private Button editBtn;
    private LinearLayout bottomAreaLL;
    private Button selectAllButton;
    /**
     * Switches item taps between opening a file and toggling its selection.
     */
    public boolean isEdit=false;
    /**
     * Both locks are created lazily by createWakeLock and released and nulled by releaseWakeLock,
     * so each download batch gets fresh locks.
     */
    WifiManager.WifiLock mWifiLock;
    PowerManager.WakeLock mWakeLock;
    /**
     * initData reads "directory" and "fileListId" back; both are passed through to every
     * retrieveFileList call.
     */
    public static Intent initIntent(Context context, String directory, int fileListId) {
        final Intent intent = new Intent(context, DeviceFileListActivity.class);
        intent.putExtra("directory", directory);
        intent.putExtra("fileListId", fileListId);
        return intent;
    }
    /**
     * Static flag that is true while a list-loading chain is running and cleared when the chain
     * ends. If it is already true, startLoadFileList cancels the running tasks before starting
     * over.
     */
    static boolean bflistdTask = false;
    private ProgressBar progressBar;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The customer meta-data value only selects the status bar color below.
        String metaData = ConstantsUtil.getAppMetaData(this, "customer");
        // A failure while coloring the status bar is only logged; the layout is still set
        // afterwards.
        try {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor("EDM".equalsIgnoreCase(metaData) ? R.color.black_333333 : R.color.status_bar));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The layout must be set before initView looks up views, and initData must run before
        // onResume registers mNetworkReceiver.
        setContentView(R.layout.activity_file_list_by_folder);
        initView();
        initData();
    }




    @SuppressLint("WifiManagerLeak")
    @Override
    public void onResume() {
        // Re-enables indicator drawing and reapplies the current waiting state after the activity
        // becomes visible again.
        restoreWaitingIndicator();
        Log.i("isDownLoadSuccess=",isDownLoadSuccess+"");
        // A download started earlier is still running; its dialog was dismissed in onPause, so a
        // new one is attached to this activity.
        if (isDownLoadSuccess==1&&mDownloadTask!=null)
            mDownloadTask.showProgress(this);
        // Reset before registering so the connectivity broadcast delivered on registration is
        // skipped by WifiState.
        isFirstResume = true;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // Paired with unregisterReceiver in onPause; registering twice without that would fail to
        // balance.
        registerReceiver(mNetworkReceiver, intentFilter);
        // Sent on every resume. The list loads only on the first completion, and a download paused
        // by onPause resumes when this finishes.
        enterPlaybackMode = new EnterPlaybackMode();
        enterPlaybackMode.execute();
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the dialog is hidden here; the transfer keeps running until ExitPlaybackMode
        // completes and calls pauseDownLoad.
        if (mDownloadTask != null) {
            mDownloadTask.hideProgress();
        }
        // Leaving the screen takes the camera out of playback; the task's completion also pauses a
        // running download. While one runs, the exit goes on the pool, since the serial executor
        // would hold it behind that download.
        if (mDownloadTask != null) new ExitPlaybackMode().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else new ExitPlaybackMode().execute();
        mFileListAdapter.notifyDataSetChanged();
        unregisterReceiver(mNetworkReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) interrupts any background request and suppresses onPostExecute, so no
        // chained task is started after destruction.
        cancleTask(flistdTask);
        cancleTask(cflistdTask);
        cancleTask(mDownloadTask);
        cancleTask(enterPlaybackMode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e("Local", "requestCode : " + requestCode);
        // Request code 1 is the one used by showRequestPermissionsDialog.
        if (requestCode != 1) {
            return;
        }
        if (grantResults.length <= 0) {
            return;
        }

        // The download is not restarted here, so the user has to tap save again.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, getString(R.string.authority_success), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, getString(R.string.authority_fail), Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * Null-safe helper; tasks that were never created are skipped.
     */
    private void cancleTask(AsyncTask task){
        if(task!=null){
            task.cancel(true);
        }
    }

    /**
     * Views must be found before the list is set up; all buttons share one listener that
     * dispatches by view id.
     */
    private void initView(){
        findViews();
        initListView();
        backTv.setOnClickListener(onClickListener);
        editBtn.setOnClickListener(onClickListener);
        selectAllButton.setOnClickListener(onClickListener);
        mSaveButton.setOnClickListener(onClickListener);
        mDeleteButton.setOnClickListener(onClickListener);
    }

    private void initData(){

        // A missing extra leaves the directory null; it is passed to retrieveFileList as is.
        mDirectory = getIntent().getStringExtra("directory");
        mFileListId = getIntent().getIntExtra("fileListId", 0);
        getIp();
        mPath = DEFAULT_PATH;
        mNetworkReceiver = new WifiState();
        isPlackbackMode = false;
        sFileList.clear();
        sSelectedFiles.clear();
    }
    /**
     * Takes the Wi-Fi DHCP gateway as the camera's address. With no DHCP info or a zero gateway,
     * mIp keeps its previous value, which is null on the first call.
     */
    private void getIp(){
        final DhcpInfo dhcp = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getDhcpInfo();
        if (dhcp != null && dhcp.gateway!=0) {
            mIp = MainActivity.intToIp(dhcp.gateway);
        }
    }

    /**
     * The view's layout params must be LinearLayout.LayoutParams, or the cast throws
     * ClassCastException.
     */
    private void setMarginBottom(View view, int px){
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        layoutParams.bottomMargin = px;
        view.setLayoutParams(layoutParams);
    }

    private void initListView(){
        sFileList.clear();
        // The adapter is built over sFileList, which has just been cleared, so the list starts
        // empty until LoadFileListTask fills it.
        mFileListAdapter = new FileListAdapter(getLayoutInflater(), sFileList);
        mFileListView.setAdapter(mFileListAdapter);
        // Multiple-choice mode lets several rows be checked at once in edit mode.
        mFileListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mFileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onFileItemClick(view, position);
            }
        });
    }

    /**
     * Unmarks every node and empties the queue, then disables save and delete since nothing
     * remains selected.
     */
    private void clearState(){
        for (FileNode fileNode : sFileList) {
            fileNode.mSelected = false;
        }

        sSelectedFiles.clear();
        changeOptionBtnEnable();
    }

    /**
     * An empty list leaves allSelected true, so the button then reads deselect-all; for three
     * nodes with one unselected it reads select-all.
     */
    private void checkAllFileSelected(){
        boolean allSelected = true;
        for (FileNode fileNode : sFileList) {
            if (!fileNode.mSelected) {
                allSelected = false;
            }
        }

        selectAllButton.setSelected(allSelected);
        selectAllButton.setText(allSelected ? R.string.deselect_all : R.string.select_all);
    }

    /**
     * Save and delete are enabled only while at least one file is queued.
     */
    private void changeOptionBtnEnable(){
        mSaveButton.setEnabled(sSelectedFiles.size() > 0);
        mDeleteButton.setEnabled(sSelectedFiles.size() > 0);
    }

    /**
     * Toggles edit mode and shows or hides the bottom bar, shifting the list up by 100 pixels
     * while it is shown. The selection is cleared both on entering and on leaving edit mode.
     */
    private void onEditClick(){
        isEdit=!isEdit;
        editBtn.setText(getString(isEdit?R.string.cancle:R.string.edit));
        bottomAreaLL.setVisibility(isEdit?View.VISIBLE:View.GONE);
        setMarginBottom(mFileListView,isEdit?100:0);
        clearState();
        mFileListAdapter.changeEditState(isEdit);
        checkAllFileSelected();
    }




    /**
     * Outside edit mode a tap opens the file from the camera over HTTP; in edit mode it toggles
     * the row's selection.
     */
    private void onFileItemClick(View view, int position){
        if(!isEdit){
            FileNode fileNode = sFileList.get(position);
            Log.e("file", fileNode.mName);
            // Video formats are routed by format or extension: mov or a MOV extension, and ts or a
            // TS extension, go to the VLC player; mp4, avi and bad go to the Exo player.
            if (fileNode.mFormat == FileNode.Format.mov || fileNode.mFormat == FileNode.Format.mp4||fileNode.mFormat == FileNode.Format.bad||fileNode.mFormat == FileNode.Format.ts||fileNode.mFormat == FileNode.Format.avi) {
                // Extension after the last dot; a name without a dot gives lastIndexOf -1, so the
                // whole name is compared.
                String type=fileNode.mName.substring(fileNode.mName.lastIndexOf(".")+1);
                startActivity(fileNode.mFormat == FileNode.Format.mov||"MOV".equalsIgnoreCase(type)?
                        VLCVideoPlayerActivity.initIntent(this, "http://" + CameraCommand.getCameraIp() + fileNode.mName,fileNode.mName,"FILE_FROM_DEVICE"):
                        fileNode.mFormat == FileNode.Format.ts||"TS".equalsIgnoreCase(type)?
                                VLCVideoPlayerActivity.initIntent(this, "http://" + CameraCommand.getCameraIp() + fileNode.mName,fileNode.mName,"FILE_FROM_DEVICE")://vlc
                                ExoVideoPlayerActivity.initIntent(this, "http://" + CameraCommand.getCameraIp() + fileNode.mName,fileNode.mName,"FILE_FROM_DEVICE"));

            } else if (fileNode.mFormat == FileNode.Format.jpeg || fileNode.mFormat == FileNode.Format.jpg) {
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                // Below Android P, the JPEG URL goes to any external viewer; from P on,
                // RemoteImageDisplayActivity shows it in-app.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                    intent.setDataAndType(Uri.parse("http://" + CameraCommand.getCameraIp() + fileNode.mName), "image/jpeg");
                    startActivity(intent);
                } else {
                    Intent intent2 = RemoteImageDisplayActivity.initIntent(this, "http://" + CameraCommand.getCameraIp() + fileNode.mName);
                    startActivity(intent2);
                }
            } else if (fileNode.mFormat == FileNode.Format.mp3) {
                // MP3 files go to an external player; nodes of any other format ignore the tap.
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse("http://" + CameraCommand.getCameraIp() + fileNode.mName), "audio/MP3");
                startActivity(intent);
            }
        }else{
            // The node's mSelected follows the row's checkbox, and the node is appended to or
            // removed from the queue, so tap order sets download and delete order. A row without a
            // ViewTag only refreshes the select-all button.
            ViewTag viewTag = (ViewTag) view.getTag();
            if (null != viewTag) {
                FileNode fileNode = viewTag.mFileNode;
                CheckedTextView checkBox = view.findViewById(R.id.fileListCheckBox);
                checkBox.setChecked(!checkBox.isChecked());
                fileNode.mSelected = checkBox.isChecked();
                if (fileNode.mSelected) {
                    sSelectedFiles.add(fileNode);
                } else {
                    sSelectedFiles.remove(fileNode);
                }

                changeOptionBtnEnable();
            }
            checkAllFileSelected();
        }
    }

    /**
     * Flips the button, then applies its new state to every node: selecting appends each node not
     * yet queued, deselecting removes each from the queue.
     */
    private void onSelectAllToggle(){
        selectAllButton.setSelected(!selectAllButton.isSelected());
        selectAllButton.setText(selectAllButton.isSelected() ? R.string.deselect_all : R.string.select_all);
        for(FileNode fileNode : sFileList){
            fileNode.mSelected = selectAllButton.isSelected();
            if(selectAllButton.isSelected()){
                if (!sSelectedFiles.contains(fileNode)) sSelectedFiles.add(fileNode);
            } else {
                sSelectedFiles.remove(fileNode);
            }
        }

        mFileListAdapter.notifyDataSetChanged();
        changeOptionBtnEnable();
    }

    private void onSaveBtnClick(){
        // downloadFile re-enables the buttons through changeOptionBtnEnable, so they are disabled
        // after the call to keep the batch from being started twice.
        downloadFile(this, mIp);
        mSaveButton.setEnabled(false);
        mDeleteButton.setEnabled(false);
    }

    private void onDeleteBtnClick(){
        // The selection size becomes the dialog maximum; for example, 4 files give progress 0 of
        // 4.
        if ((mTotalSelectFile = sSelectedFiles.size()) > 0) {
            mProgDlg = new ProgressDialog(this);
            // The dialog cannot be dismissed by back or outside taps; its Cancel button only stops
            // further deletes.
            mProgDlg.setCancelable(false);
            mProgDlg.setMax(mTotalSelectFile);
            mProgDlg.setProgress(0);
            mProgDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgDlg.setButton(ProgressDialog.BUTTON_NEGATIVE, getString(R.string.cancle), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mCancelDelete = true;
                }
            });
            mProgDlg.setTitle("Delete file in Camera");
            mProgDlg.setMessage(getString(R.string.deleteing));
            mCancelDelete = false;
            mProgDlg.show();
            mFileLockFlag = false;
            // Deletes the queue head; each completion starts the next CameraDeleteFile until the
            // queue empties or the user cancels.
            this.new CameraDeleteFile().execute();
        }
    }


    /**
     * While a download exists, only its progress dialog is re-shown, and the list is not reloaded.
     */
    private void startLoadFileList() {
        if (mDownloadTask != null) {
            mDownloadTask.showProgress(this);
        }else{
            try {
                // Static flag, so a load chain started by another instance also counts as running.
                if(bflistdTask==false){
                    bflistdTask=true;
                    flistdTask = new LoadFileListTask();
                    flistdTask.execute(new FileBrowser(new URL("http://" + mIp + mPath), 16));
                }else{
                    if(flistdTask!=null){
                        // cancel(false) lets a running retrieveFileList finish but makes AsyncTask
                        // skip onPostExecute, so the old chain appends nothing and starts no
                        // further page.
                        flistdTask.cancel(false);
                    }
                    if (cflistdTask!=null){
                        cflistdTask.cancel(false);
                    }
                    flistdTask = new LoadFileListTask();
                    flistdTask.execute(new FileBrowser(new URL("http://" + mIp + mPath), 16));
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Downloads the queue head and returns; DownloadTask.onPostExecute calls this again for the
     * next file, so a batch runs one file at a time. An empty queue ends the batch and releases
     * the wake and Wi-Fi locks.
     */
    private void downloadFile(final Context context, final String ip) {
        mFileListAdapter.notifyDataSetChanged();
        checkAllFileSelected();
        changeOptionBtnEnable();
        if (sSelectedFiles.size() == 0) {
            releaseWakeLock();
            return;
        }
        final FileNode fileNode = sSelectedFiles.get(0);
        // Keeps the part after the last slash, so a camera path such as /DCIM/A.MP4 is saved as
        // A.MP4 in the app directory.
        final String mFileName = fileNode.mName.substring(fileNode.mName.lastIndexOf("/") + 1);
        final String urlStr = "http://" + CameraCommand.getCameraIp() + fileNode.mName;

        File dir = MainActivity.getAppDir();
        final File file = new File(dir, mFileName);
        Log.i("Path", dir.getPath() + File.separator + mFileName);
        // An existing local copy needs confirmation. Choosing cancel leaves the node at the queue
        // head, stops the batch until save is tapped again and releases the batch's locks.
        if (file.exists()) {
            AlertDialog dialog = new AlertDialog.Builder(context).create();
            dialog.setTitle(mFileName);
            dialog.setMessage(context.getString(R.string.overwrite));
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.cancle), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    releaseWakeLock();
                    dialog.dismiss();
                }
            });
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.makesure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The old copy is deleted before the permission check, so it is gone even when
                    // the download must first wait for permission.
                    file.delete();
                    // WRITE_EXTERNAL_STORAGE is only required below API 33. Without it the batch
                    // stops and the permission dialog is shown instead.
                    if (ActivityCompat.checkSelfPermission(DeviceFileListActivity.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                        showRequestPermissionsDialog();
                        checkAllFileSelected();
                    } else {
                        downloadFile(context, fileNode, urlStr);
                    }
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else {
            if (ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                showRequestPermissionsDialog();
                checkAllFileSelected();
            } else {
                downloadFile(context, fileNode, urlStr);
            }
        }
    }

    /**
     * Replaces mDownloadTask with a new task for this node. A malformed URL is only logged.
     */
    private void downloadFile(final Context context, FileNode fileNode, String url) {
        try {
            mDownloadTask = new DownloadTask(context, fileNode);
            mDownloadTask.execute(new URL(url));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Explains why storage access is needed before asking the system; the request uses code 1,
     * handled in onRequestPermissionsResult.
     */
    private void showRequestPermissionsDialog(){
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setMessage(getString(R.string.request_storage_permission_hint));
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.makesure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityCompat.requestPermissions(DeviceFileListActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Only acts when files are queued and a download exists; it stops the transfer but keeps the
     * queue for resuming.
     */
    private void pauseDownLoad() {
        if (sSelectedFiles != null && sSelectedFiles.size() > 0) {
            if (mDownloadTask != null) {
                mDownloadTask.pauseDownload();
            }
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    finish();
                    break;
                case R.id.edit:
                    onEditClick();
                    break;
                case R.id.btn_select_all:
                    onSelectAllToggle();
                    break;
                case R.id.browserDownloadButton:
                    onSaveBtnClick();
                    break;
                case R.id.browserDeleteButton:
                    onDeleteBtnClick();
                    break;
            }
        }
    };

    private void findViews() {
        topCl=findViewById(R.id.cl_top);
        backTv=findViewById(R.id.back);
        editBtn=findViewById(R.id.edit);
        mFileListView = findViewById(R.id.browserList);
        bottomAreaLL = findViewById(R.id.buttonArea);
        selectAllButton = findViewById(R.id.btn_select_all);
        mSaveButton = findViewById(R.id.browserDownloadButton);
        mDeleteButton = findViewById(R.id.browserDeleteButton);
        progressBar=findViewById(R.id.browser_pb);
    }

    /**
     * Each lock is created once and acquired only if not already held. This keeps it acquired once
     * across the files of a batch, so a single release in releaseWakeLock frees it.
     */
    @SuppressLint("InvalidWakeLockTag")
    private void createWakeLock(Context ctx) {
        if (mWifiLock == null) {
            WifiManager wifimanager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
            mWifiLock = wifimanager.createWifiLock(WifiManager.WIFI_MODE_FULL, "DownloadTask");
        }
        if (mWifiLock != null && !mWifiLock.isHeld()) {
            mWifiLock.acquire();
        }
        if (mWakeLock == null) {
            PowerManager powermanager = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
            mWakeLock = powermanager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "DownloadTask");
        }
        if (mWakeLock != null && !mWakeLock.isHeld()) {
            mWakeLock.acquire();
        }
    }

    /**
     * Nulling the fields makes the next batch create new locks instead of reusing released ones.
     */
    private void releaseWakeLock() {
        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }
        if (mWifiLock != null) {
            mWifiLock.release();
            mWifiLock = null;
        }
    }

    /**
     * Clickability follows every call; the indicator is only redrawn when the state actually
     * changes.
     */
    private void setWaitingState(boolean state) {
        mFileListView.setClickable(!state);

        if (mWaitingState != state) {
            mWaitingState = state;
            setWaitingIndicator(mWaitingState, mWaitingVisible);
        }
    }

    /**
     * Does nothing while the indicator is hidden; the stored state is applied later by
     * restoreWaitingIndicator.
     */
    private void setWaitingIndicator(boolean waiting, boolean indicatorVisible) {
        if (!indicatorVisible) return;

        this.setProgressBarIndeterminate(true);
        this.setProgressBarIndeterminateVisibility(waiting);
        if (waiting) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void clearWaitingIndicator() {
        mWaitingVisible = false;
        setWaitingIndicator(false, true);
    }

    private void restoreWaitingIndicator() {
        mWaitingVisible = true;
        setWaitingIndicator(mWaitingState, mWaitingVisible);
    }

    /**
     * Asks the camera to enter playback; a null command URL sends nothing, and the body is ignored
     * on completion.
     */
    private class EnterPlaybackMode extends AsyncTask<URL, Integer, String> {

        @Override
        protected void onPreExecute() {
            setWaitingState(true);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(URL... params) {
            URL commandUrl = CameraCommand.commandEnterPlayback();
            String body = null;
            if (commandUrl != null) {
                body = CameraCommand.sendRequest(commandUrl);
            }
            return body;
        }

        @Override
        protected void onPostExecute(String body) {
            // Loads the list only on the first entry after creation; isPlackbackMode stays true
            // for the activity's lifetime.
            if(isPlackbackMode == false){
                startLoadFileList();
            }
            isPlackbackMode = true;
            setWaitingState(false);
            // A download paused by onPause continues from the current queue head once playback is
            // re-entered.
            if(isDownloadPause){
                isDownloadPause = false;
                downloadFile(DeviceFileListActivity.this, mIp);
            }
            super.onPostExecute(body);
        }

    }

    /**
     * Asks the camera to leave playback when the activity pauses, then pauses any running
     * download.
     */
    private class ExitPlaybackMode extends AsyncTask<URL, Integer, String> {

        @Override
        protected void onPreExecute() {
            setWaitingState(true);

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(URL... params) {
            URL commandUrl = CameraCommand.commandExitPlayback();
            String body = null;
            if (commandUrl != null) {
                body = CameraCommand.sendRequest(commandUrl);
            }
            return body;
        }

        @Override
        protected void onPostExecute(String body) {
            // Sets mCancelled and isDownloadPause so the transfer loop stops and the partial file
            // is deleted.
            pauseDownLoad();
            setWaitingState(false);
            super.onPostExecute(body);
        }

    }

    /**
     * Loads the first page of the directory from offset 0; later pages are fetched by
     * ContinueLoadTask.
     */
    private class LoadFileListTask extends AsyncTask<FileBrowser, Integer, FileBrowser> {

        @Override
        protected void onPreExecute() {
            setWaitingState(true);
            // Starts from an empty list; the selection is kept only when a paused download still
            // needs its queue.
            sFileList.clear();
            mFileListAdapter.notifyDataSetChanged();
            if(!isDownloadPause)
                sSelectedFiles.clear();
            mSaveButton.setEnabled(false);
            mDeleteButton.setEnabled(false);
            mfrom = 0;
            super.onPreExecute();
        }

        @Override
        protected FileBrowser doInBackground(FileBrowser... params) {
            Log.i("Browser", "From" + mfrom);
            // Returns the offset the next page should start from, which ContinueLoadTask reads
            // from mfrom.
            mfrom = params[0].retrieveFileList(mFileListId, mDirectory, FileNode.Format.all, 0);
            return params[0];
        }

        @Override
        protected void onPostExecute(FileBrowser result) {
            final List<FileNode> fileNodes = result.getFileList();
            sFileList.addAll(fileNodes);
            mFileListAdapter.notifyDataSetChanged();
            // Another page is requested only when the browser reports more files and this page was
            // not empty. An empty page ends the chain even if the browser is not completed, which
            // stops an endless loop.
            if(!result.isCompleted() && fileNodes.size() > 0) {
                cflistdTask = new ContinueLoadTask();
                cflistdTask.execute(result);
            }else{
                setWaitingState(false);
                bflistdTask=false;
            }
        }

        /**
         * Fetches the next page from mfrom on the same FileBrowser and chains itself until the
         * listing completes or a page comes back empty.
         */
        private class ContinueLoadTask extends AsyncTask<FileBrowser, Integer, FileBrowser> {

            @Override protected FileBrowser doInBackground(FileBrowser... params) {
                mfrom = params[0].retrieveFileList(mFileListId, mDirectory, FileNode.Format.all, mfrom);
                return params[0];
            }

            @Override protected void onPostExecute(FileBrowser result) {
                final List<FileNode> fileNodes = result.getFileList();
                sFileList.addAll(fileNodes);
                mFileListAdapter.notifyDataSetChanged();
                if(!result.isCompleted() && fileNodes.size() != 0) {
                    cflistdTask = new ContinueLoadTask();
                    cflistdTask.execute(result);
                }else{
                    setWaitingState(false);
                    bflistdTask=false;
                }
            }

        }

    }




    /**
     * Downloads one file from the camera into the app directory and reports progress. When it
     * finishes, it removes the queue head (kept when a pause interrupted it) and starts the next
     * file, or releases the locks if it was cancelled or paused.
     */
    private class DownloadTask extends AsyncTask<URL, Long, Boolean> {
        String mFileName = "";
        Context mContext;
        /**
         * Set from the UI thread by cancelDownload or pauseDownload and polled after each chunk in
         * doInBackground.
         */
        volatile boolean mCancelled;
        /**
         * Host of the download URL, passed back to downloadFile for the next file in the batch.
         */
        String mIp;
        FileNode fileNode;
        DownloadTask(Context context, FileNode node){
            mContext = context;
            fileNode = node;
        }

        @Override
        protected void onPreExecute() {
            isDownLoadSuccess=1;
            Log.i("DownloadTask", "onPreExecute");
            // Keeps the screen and Wi-Fi awake for the whole transfer; the locks are released when
            // the batch ends or is cancelled.
            createWakeLock(mContext);

            mCancelled = false;
            showProgress(mContext);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(URL... params) {
            /*在后台執行，必須重寫的方法*/
            Log.i("DownloadTask", "doInBackground " + params[0]);
            HttpURLConnection httpConnection = null;
            InputStream in = null;
            FileOutputStream fos = null;
            File newFile = null;
            try {
                mIp = params[0].getHost();

                httpConnection = (HttpURLConnection) params[0].openConnection();
                httpConnection.setRequestMethod("GET");
                // Connection setup may take at most 3 seconds and each read at most 10; a timeout
                // surfaces as an IOException and a toast.
                httpConnection.setConnectTimeout(3000);
                httpConnection.setReadTimeout(10000);
                httpConnection.setUseCaches(false);
                httpConnection.setDoInput(true);
                // Identity encoding keeps the body uncompressed, so Content-Length matches the
                // bytes written to disk.
                httpConnection.setRequestProperty("Accept-Encoding", "identity");
                httpConnection.connect();

                in = httpConnection.getInputStream();
                mFileName = fileNode.mName.substring(fileNode.mName.lastIndexOf("/") + 1);
                LogUtil.e("mFileName");

                File dir = MainActivity.getAppDir();
                newFile = new File(dir, mFileName);
                Log.i("Path", dir.getPath() + File.separator + mFileName);
                // Any existing copy is replaced; the overwrite question was already asked in
                // downloadFile.
                if (newFile.exists())
                    newFile.delete();
                newFile.createNewFile();
                fos = new FileOutputStream(newFile);
                int len;
                byte[] buffer = new byte[1024];
                try {
                    Log.i("progress", "Content-Length: " + httpConnection.getContentLength());
                    while ((len = in.read(buffer)) > 0) {
                        // Progress is published before each chunk is written, so the reported size
                        // lags one chunk. Content-Length is -1 when the camera omits it.
                        publishProgress((long) httpConnection.getContentLength(), newFile.length());
                        fos.write(buffer, 0, len);
                        // Cancellation is checked after each 1 KB chunk, so a pause or cancel
                        // takes effect within one read.
                        if (mCancelled) {
                            httpConnection.disconnect();
                            break;
                        }
                    }
                } finally {
                    // Streams are closed and the connection is dropped on every path, including
                    // read errors.
                    Log.i("DownloadTask", "doInBackground close START");
                    if (in != null) {
                        in.close();
                    }
                    fos.close();
                    if (null != httpConnection) {
                        Log.i("DownloadTask", "doInBackground disconnect START");
                        httpConnection.disconnect();
                        Log.i("DownloadTask", "doInBackground disconnect FINISHED");
                    }
                }
                // A cancelled or paused transfer deletes the partial file and returns false; a
                // finished one returns true.
                if (mCancelled && newFile.exists())
                    newFile.delete();
                else
                    return true;
            } catch (final IOException e) {
                e.printStackTrace();
                if (httpConnection != null) httpConnection.disconnect();
                // doInBackground runs off the main thread, so the error toast is posted to the
                // main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(DeviceFileListActivity.this,e.getMessage());
                    }
                });

            }

            return false;
        }

        @Override
        protected void onProgressUpdate(Long... progress) {  /* 更新進度*/
            // Rescales both counts to one unit. For example, 5,242,880 bytes with 1,048,576 read
            // becomes 5120 and 1024 KB, then 5 and 1 MB, shown as 1/5 MB; an 800-byte file stays
            // in Bytes.
            if (null != mProgressDialog) {

                long mFileSize = progress[0].intValue();
                long mReadByte = progress[1].intValue();
                // The title is cached, so it is set only on the first update of each task.
                if (TextUtils.isEmpty(title)) {
                    title = "Downloading " + mFileName;
                    mProgressDialog.setTitle(title);
                }
                String show = "KB";
                if (mFileSize != -1) {
                    if (mFileSize > 1024) {
                        mFileSize = mFileSize / 1024;
                        mReadByte = mReadByte / 1024;
                    } else {
                        show = "Bytes";
                    }
                    if (mFileSize > 1024) {
                        mFileSize = mFileSize / 1024;
                        mReadByte = mReadByte / 1024;
                        show = "MB";
                    }
                } else {
                    // Unknown file size: show the read size in MB against twice that value
                    mReadByte = mReadByte / (1024 * 1024);
                    mFileSize = 2 * mReadByte;
                    show = "MB";
                }
                Log.i("Progress", "Progress " + mReadByte);
                // Both values are cast to int for the dialog; the units chosen above keep them
                // small.
                mProgressDialog.setMax((int) mFileSize);
                mProgressDialog.setProgress((int) mReadByte);
                mProgressDialog.setProgressNumberFormat("%1d/%2d " + show);
            }
            super.onProgressUpdate(progress);
        }

        /**
         * Bound to the dialog's Cancel button. It empties the whole queue and clears
         * isDownloadPause, so onPostExecute releases the locks instead of continuing or resuming.
         */
        private void cancelDownload() {
            isDownloadPause = false;
            mCancelled = true;
            for(FileNode fileNode: sSelectedFiles){
                fileNode.mSelected = false;
            }
            sSelectedFiles.clear();
            mFileListAdapter.notifyDataSetChanged();
            changeOptionBtnEnable();
            checkAllFileSelected();
        }
        /**
         * Stops the transfer but keeps the queue and marks it paused, so EnterPlaybackMode's
         * completion starts downloading again.
         */
        private void pauseDownload() {
            mCancelled = true;
            isDownloadPause = true;

        }
        /**
         * Runs instead of onPostExecute after cancel(true) in onDestroy; it closes the dialog,
         * forgets the task and frees the locks without touching the queue.
         */
        @Override
        protected void onCancelled() {
            Log.i("DownloadTask", "onCancelled");
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
            mDownloadTask = null;
            isDownloadPause = false;
            releaseWakeLock();
            super.onCancelled();

        }

        @Override
        protected void onPostExecute(Boolean success) {
            // State 2 tells onResume not to re-show progress for this task.
            isDownLoadSuccess=2;
            // The head is removed unless a pause interrupted it, so that it is downloaded again on
            // resume. A failed file stays marked selected, while a downloaded one is unmarked.
            if(!sSelectedFiles.isEmpty() && (success || !isDownloadPause))
                sSelectedFiles.remove(0).mSelected = !success;
            Log.i("DownloadTask", "onPostExecute " + mFileName + " " + (mCancelled ? "CANCELLED" : (success ? "SUCCESS" : "FAIL")));

            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
            mDownloadTask = null;

            // On success, the saved file is passed to SystemUtil.saveToAlbum with a view intent
            // built for its MIME type.
            if (null != mContext) {
                String fileExtenstion = "";
                if (!TextUtils.isEmpty(mFileName)) {
                    fileExtenstion = mFileName.substring(mFileName.lastIndexOf(".") + 1).toLowerCase(Locale.US);
                }
                boolean isJpeg = fileExtenstion.equalsIgnoreCase("jpg");
                if (success) {
                    File file = new File(MainActivity.sAppDir + File.separator + mFileName);
                    final String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtenstion);
                    Log.i("MIME", fileExtenstion + "  ==>  " + mimeType);
                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Uri uri = null;
                    // From API 24 the file is exposed as a content URI from the FileProvider
                    // registered as package name plus .fileprovider, with read and write grants;
                    // older versions use a file URI.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        uri = FileProvider.getUriForFile(mContext , mContext.getPackageName() + ".fileprovider", file);
                        intent.setDataAndType(uri, mimeType);
                    } else {
                        uri = Uri.fromFile(file);
                        Log.i("Path", uri.toString());
                        intent.setDataAndType(uri, mimeType);
                    }
                    SystemUtil.saveToAlbum(DeviceFileListActivity.this, isJpeg, uri, file);
                    PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_IMMUTABLE);
                    NotificationManager mNM = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        NotificationChannel channel = new NotificationChannel("PUSH_CHANNEL_ID", "PUSH_CHANNEL_NAME", NotificationManager.IMPORTANCE_HIGH);
                        if (mNM != null) {
                            mNM.createNotificationChannel(channel);
                        }
                    }
                }
            }
            // Pause and cancel both stop the chain and release the locks; otherwise the next
            // queued file starts, and an empty queue releases the locks there.
            if (mCancelled)
                releaseWakeLock();
            else
                downloadFile(mContext, mIp);
            mFileListAdapter.notifyDataSetChanged();
            super.onPostExecute(success);
        }

        /** Progress Dialog */
        private ProgressDialog mProgressDialog;
        /**
         * Cached download title; empty until the first progress update.
         */
        private String title;
        /**
         * Show Progress and let it can use at every activity
         */
        void showProgress(Context c) {

            // Rebinds the task to the given context, so a dialog re-shown after resume and later
            // calls in onPostExecute use the current activity. Any dialog still showing is
            // replaced.
            mContext = c;
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }

            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setTitle("Downloading");
            mProgressDialog.setMessage(c.getString(R.string.wait));
            // Back presses cannot close it; only the Cancel button ends the download, through
            // cancelDownload.
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMax(100);
            mProgressDialog.setProgress(0);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setButton(AlertDialog.BUTTON_NEGATIVE, c.getString(R.string.cancle), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    cancelDownload();
                    dialog.dismiss();
                }
            });
            mProgressDialog.show();
        }

        /**
         * Hide Progress dialog.
         */
        void hideProgress() {
            // Called from onPause; the transfer continues, and onResume creates a new dialog
            // through showProgress.
            if(mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        }
    }

    /**
     * Deletes the queue head on the camera, one file per task, starting the next from
     * onPostExecute until the queue empties or the user cancels.
     */
    private class CameraDeleteFile extends AsyncTask<URL, Integer, String> {

        @Override
        protected void onPreExecute() {
            setWaitingState(true);

            mSaveButton.setEnabled(false);
            mDeleteButton.setEnabled(false);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(URL... params) {
            // Requires a non-empty queue; onDeleteBtnClick and the chaining below only start this
            // task when files remain.
            URL commandUrl = CameraCommand.commandSetdeletesinglefileUrl(sSelectedFiles.get(0).mName);
            String body = null;
            if (commandUrl != null) {
                body = CameraCommand.sendRequest(commandUrl);
            }
            return body;
        }

        @Override
        protected void onPostExecute(String body) {
            Activity activity = DeviceFileListActivity.this;
            // The head is removed whatever the response, so a failed file is skipped rather than
            // retried.
            FileNode fileNode = sSelectedFiles.remove(0);
            // A null body (no command URL or no response), that exact body, or one containing 723
            // counts as failure: the node is unmarked but stays in the list.
            if ((null == body) || body.equals("709\n???\n") || body.contains("723")) {
                if (activity != null) {
                    if(null != body && body.contains("723")) {
                        mFileLockFlag = true;
                    }
                    fileNode.mSelected = false;
                    mFileListAdapter.notifyDataSetChanged();
                    checkAllFileSelected();
                    // Continues with the next file unless the queue is empty or Cancel was
                    // pressed; otherwise it closes the dialog and reports locked files.
                    if(sSelectedFiles.size() > 0 && (!mCancelDelete)) {
                        new CameraDeleteFile().execute();
                    } else {
                        if (mProgDlg != null) {
                            mProgDlg.dismiss();
                            mProgDlg = null;
                        }
                        setWaitingState(false);
                        if (mFileLockFlag) {
                            Toast.makeText(activity, activity.getResources().getString(R.string.label_file_locked), Toast.LENGTH_SHORT).show();
                        }
                        mSaveButton.setEnabled(false);
                        mDeleteButton.setEnabled(false);
                    }
                }
            } else {
                // On success, the node leaves the list and the progress updates. For example, with
                // 3 selected, the first success shows 3 minus 2 remaining, which is 1.
                fileNode.mSelected = false;
                sFileList.remove(fileNode);
                mFileListAdapter.notifyDataSetChanged();
                checkAllFileSelected();
                changeOptionBtnEnable();
                // mProgDlg is only cleared when a run ends, so it is still present while files are
                // being deleted.
                mProgDlg.setMessage(getString(R.string.deleteing) + fileNode.mName);
                mProgDlg.setProgress(mTotalSelectFile - sSelectedFiles.size());
                if(sSelectedFiles.size() > 0 && (!mCancelDelete)) {
                    new CameraDeleteFile().execute();
                } else {
                    if (mProgDlg != null) {
                        mProgDlg.dismiss();
                        mProgDlg = null;
                    }
                    setWaitingState(false);
                    if (mFileLockFlag) {
                        Toast.makeText(activity, activity.getResources().getString(R.string.label_file_locked), Toast.LENGTH_SHORT).show();
                    }
                }
            }
            super.onPostExecute(body);
        }

    }

    /**
     * Watches connectivity while the activity is resumed and re-enters playback when Wi-Fi becomes
     * connected.
     */
    public class WifiState extends BroadcastReceiver {
        String TAG = getClass().getSimpleName();
        private Context mContext;

        public void onReceive(Context c, Intent intent) {
            mContext = c;
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // The first connectivity broadcast after registration is consumed here and
                // ignored.
                if (isFirstResume) {
                    isFirstResume = false;
                    return;
                }

                ConnectivityManager manager = (ConnectivityManager) c.getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo info = manager.getActiveNetworkInfo();
                // detect network type first
                if (null != info) {
                    // Only a connected Wi-Fi network re-enters playback. Since isPlackbackMode is
                    // already true, the list is not reloaded, but a paused download resumes.
                    if ((info.getType() == ConnectivityManager.TYPE_WIFI) && info.isConnected()) {
                        Log.e(TAG, " Wifi Connected ");
                        enterPlaybackMode = new EnterPlaybackMode();
                        enterPlaybackMode.execute();
                    }
                }
            } else if (intent.getAction().equalsIgnoreCase(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                // Wi-Fi turning off is only logged; nothing is cancelled here.
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
                    Log.e(TAG, "Wifi  Lost ");
                }
            }
        }
    }

}
