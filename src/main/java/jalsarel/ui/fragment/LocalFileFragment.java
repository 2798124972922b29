/*
 * Lists the video, image and audio files found in the app directory and lets the user open one, or
 * in edit mode tick several to open or delete. A LoadFileListTask scans MainActivity.getAppDir()
 * off the UI thread, classifies each file by extension into a FileNode, and refills mFileList,
 * which backs the list adapter. That scan runs when the view is created, after a storage
 * permission grant reaches onRequestPermissionsResult, after each delete, and whenever
 * LocalFileLiveData posts a change. Selection is kept both in each node's mSelected flag and in
 * mSelectedFiles, and changeOptionBtnEnable sets the open and delete buttons from the latter. A
 * separate helper builds and sends a video share request through the WeChat SDK.
 */
package jalsarel.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import com.sys.cardvr.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import jalsarel.ui.CustomProgressDialog;
import jalsarel.ui.MainActivity;
import jalsarel.ui.RemoteImageDisplayActivity;
import jalsarel.ui.activity.player.ExoVideoPlayerActivity;
import jalsarel.ui.activity.player.VLCVideoPlayerActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import tw.com.a_i_t.IPCamViewer.FileBrowser.LocalFileListAdapter;
import tw.com.a_i_t.IPCamViewer.FileBrowser.Model.FileBrowserModel;
import tw.com.a_i_t.IPCamViewer.FileBrowser.Model.FileNode;
import tw.com.a_i_t.IPCamViewer.FileBrowser.ViewTag;

import util.data.LocalFileLiveData;

import vlcplay.util.ConstantsUtil;

@ContentView(R.layout.local_browser)
public class LocalFileFragment extends Fragment {

    /**
     * Static, so one edit flag is shared by every instance of this fragment; initView resets it to
     * false each time a view is built and edit() flips it.
     */
    public static boolean isEdit = false ;
    public static final int RESULT_STATE = 1;
    public static final  String TAG = LocalFileFragment.class.getSimpleName();
    @ViewInject(R.id.buttonArea)
    LinearLayout linearLayout;
    @ViewInject(R.id.video)
    Button videoButton;
    @ViewInject(R.id.video_line)
    View video_line;
    @ViewInject(R.id.photo)
    Button photoButton;
    @ViewInject(R.id.photo_line)
    View photo_line;
    @ViewInject(R.id.relativeLayout1)
    RelativeLayout toolbarRl;
    @ViewInject(R.id.edit)
    Button editButton;
    @ViewInject(R.id.btn_select_all)
    Button selectAllButton;

    private ListView fileListView;
    private TextView mFileListTitle;
    private Button mOpenButton;
    private Button mDeleteButton;
    private LocalFileListAdapter mFileListAdapter;
    private boolean isVideo = true;
    /**
     * Holds the task started by getFileList or a permission grant so onDestroy can cancel it; the
     * delete button starts its own local task that is not stored here.
     */
    LoadFileListTask loadFileListTask;
    /**
     * Backs the list adapter and is indexed by list position in onItemClick; it is only changed on
     * the UI thread, cleared in onPreExecute and refilled in onPostExecute.
     */
    private ArrayList<FileNode> mFileList = new ArrayList<FileNode>();
    /**
     * Files currently ticked in edit mode; its size alone decides which action buttons are
     * enabled.
     */
    private List<FileNode> mSelectedFiles = new LinkedList<FileNode>();
    /**
     * True from a load task's onPreExecute to its onPostExecute; setWaitingState only redraws when
     * this value actually changes.
     */
    private boolean mWaitingState = false;
    /**
     * While false, setWaitingIndicator draws nothing, so the running state is tracked but not
     * shown; restoreWaitingIndicator sets it before each load.
     */
    private boolean mWaitingVisible = false;
    private ProgressBar progressBar;
    private IWXAPI api;

    /**
     * Rescans the directory whenever LocalFileLiveData posts any value; the string itself is
     * ignored.
     */
    private Observer<String> observer = new Observer<String>() {
        @Override
        public void onChanged(String event) {
            getFileList();
        }
    };

    ProgressDialog mProgressDialog;

    /**
     * The framework recreates fragments through this public no-argument constructor, so arguments
     * go through newInstance's bundle rather than constructor parameters.
     */
    public LocalFileFragment() {
    }

    @Event(R.id.video)
    private void video(View v){
    }

    @Event(R.id.photo)
    private void photo(View v){
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the layout named by @ContentView and fills the annotated fields, so it must run
        // before initView and the toolbar colouring, which use those fields.
        View view = x.view().inject(this,inflater,container);

        initView(inflater,view);
        // The "customer" manifest meta-data value picks the colour scheme: "EDM", compared
        // case-insensitively, gets R.color.black_333333 for both status bar and toolbar, anything
        // else gets R.color.status_bar and the layout's toolbar colour.
        String customer = ConstantsUtil.getAppMetaData(getActivity(),"customer");
        try {
            Window window = getActivity().getWindow();
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for setStatusBarColor to take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //状态栏颜色和Toolba一致

            int mColor ;
            if ("EDM".equalsIgnoreCase(customer))
            {
                mColor = R.color.black_333333 ;
            }
            else
            {
                mColor = R.color.status_bar ;
            }
            window.setStatusBarColor(getResources().getColor(mColor));
        } catch (Exception e) {
            e.printStackTrace();
        }

        mProgressDialog = new CustomProgressDialog(getActivity());
        // Creates the SDK handle that shareVideo2WX sends its request through.
        api = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID", false) ;
        if ("EDM".equalsIgnoreCase(customer))
        {
            toolbarRl.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.black_333333));
        }
        // Bound to the view lifecycle, so LiveData stops delivering once the view is destroyed;
        // onDestroy also removes it explicitly.
        LocalFileLiveData.getInstance().observe(getViewLifecycleOwner(),observer);
        // Starts the first scan at once, or shows the permission dialog first.
        getFileList();

        return view;
    }

    private void getFileList(){
        // Below API 33 (TIRAMISU) the scan needs WRITE_EXTERNAL_STORAGE; from API 33 on the check
        // is skipped and the scan always starts. Example: on API 30 without the grant the dialog
        // is shown and no task runs.
        if (ActivityCompat.checkSelfPermission(getActivity(),Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU){
            showRequestPermissionsDialog();
        }else{
            // Marks the indicator visible before the task's onPreExecute sets the waiting state,
            // so the progress bar actually appears.
            restoreWaitingIndicator();
            loadFileListTask = new LoadFileListTask();
            // SERIAL_EXECUTOR queues scans one after another, so a rescan triggered while one runs
            // waits instead of overlapping it.
            loadFileListTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }
    }

    /**
     * Explains the need before the system prompt; cancelling only closes the dialog and leaves the
     * list empty.
     */
    private void showRequestPermissionsDialog(){
        AlertDialog permissionDialog = new AlertDialog.Builder(getActivity()).create();
        permissionDialog.setMessage(getString(R.string.request_storage_permission_hint));
        permissionDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancle) , new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        permissionDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.makesure) , new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Request code 1 is the value onRequestPermissionsResult checks before starting
                // the scan after a grant.
                ActivityCompat.requestPermissions(getActivity(), new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1);
                dialog.dismiss();
            }
        });
        permissionDialog.show();
    }

    //切换编辑
    @Event(R.id.edit)
    private void edit(View v){
        // Toggling clears every selection and recomputes the select-all button, so ticks never
        // carry across entering or leaving edit mode.
        isEdit = !isEdit;
        editButton.setText(getString(isEdit?R.string.cancle:R.string.edit));
        linearLayout.setVisibility(isEdit?View.VISIBLE:View.GONE
        );
        // Reserves 100 pixels below the list for the button bar shown in edit mode and removes it
        // when leaving.
        setMarginBottom(fileListView,isEdit?100:0);
        clearState();
        mFileListAdapter.notifyDataSetChanged();
        // Right after clearState no node is ticked, so the select-all button ends up selected only
        // when the list is empty.
        checkAllFileSelected();
    }

    //全选
    @Event(R.id.btn_select_all)
    private void selectAll(View v) {
        // The button's own selected state serves as the select-all toggle; every node flag and the
        // selection list follow it.
        selectAllButton.setSelected(!selectAllButton.isSelected());
        selectAllButton.setText(selectAllButton.isSelected() ? R.string.deselect_all : R.string.select_all);
        for(FileNode node : mFileList){
            node.mSelected = selectAllButton.isSelected();

            if(selectAllButton.isSelected()){
                if (!mSelectedFiles.contains(node)) mSelectedFiles.add(node);
            }else {
                mSelectedFiles.remove(node);
            }
        }
        mFileListAdapter.notifyDataSetChanged();
        changeOptionBtnEnable();
    }

    /**
     * Resets both selection records together, the per-node flags and mSelectedFiles, then disables
     * the open and delete buttons.
     */
    private void clearState(){
        for(FileNode node : mFileList){
            node.mSelected = false;
        }
        mSelectedFiles.clear();
        changeOptionBtnEnable();
    }

    /**
     *检查是否已全选并更新全选按钮
     */
    private void checkAllFileSelected(){
        // Counts ticked nodes and marks the button selected only when all are ticked. Example: 3
        // of 4 ticked gives 3 != 4, so it shows select all; with an empty list 0 equals 0 and it
        // shows deselect all.
        int selectedCount = 0;
        for(FileNode node : mFileList){
            if(node.mSelected){
                selectedCount++;
            }
        }
        if(selectedCount == mFileList.size() ){
            selectAllButton.setSelected(true);
        }else {
            selectAllButton.setSelected(false);
        }

        selectAllButton.setText(selectAllButton.isSelected() ? R.string.deselect_all : R.string.select_all);

    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Stores args under the key "ARGS" in the argument bundle, which the framework keeps when it
     * recreates the fragment.
     */
    public static LocalFileFragment newInstance(String args){

        Bundle bundle = new Bundle();
        bundle.putString("ARGS",args);
        LocalFileFragment fragment = new LocalFileFragment();
        fragment.setArguments(bundle);
        return fragment;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) interrupts a running scan and makes AsyncTask skip onPostExecute for it, so
        // a late result cannot touch the views of a destroyed fragment.
        if (loadFileListTask != null) {
            loadFileListTask.cancel(true);
        }

        LocalFileLiveData.getInstance().removeObserver(observer);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void initView(LayoutInflater inflater , View mView) {

        // Resets the shared static flag so a rebuilt view always starts outside edit mode.
        isEdit = false;

        mFileList.clear();
        // The adapter receives mFileList; every later refresh mutates that same list and then
        // calls notifyDataSetChanged.
        mFileListAdapter = new LocalFileListAdapter(getActivity(), inflater, mFileList);
        mFileListTitle = mView.findViewById(R.id.browserTitle);
        String browserTitle = getActivity().getResources().getString(R.string.label_file_browser);
        // The title is the file-browser label followed by " : " and MainActivity.sAppName.
        browserTitle = browserTitle + " : " + MainActivity.sAppName;
        mFileListTitle.setText(browserTitle);
        progressBar = mView.findViewById(R.id.browser_pb);

        fileListView = mView.findViewById(R.id.browserList);
        fileListView.setAdapter(mFileListAdapter);
        fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes mFileList directly, matching the adapter built over that
                // list.
                FileNode node = mFileList.get(i);

                Log.e("LocalFileBrowser", "position=" + i + "ID=" + l);
                // In edit mode a tap only toggles selection; outside it the tap opens the file.
                if(isEdit){
                    if(node != null){
                        // The row's ViewTag gives the node bound to that row, and the checkbox in
                        // the row is flipped directly so the tick shows without a full refresh.
                        ViewTag viewTag = (ViewTag)view.getTag();
                        if (viewTag != null) {
                            FileNode fileNode = viewTag.mFileNode;
                            CheckedTextView checkBox = view.findViewById(R.id.fileListCheckBox);
                            checkBox.setChecked(!checkBox.isChecked());
                            fileNode.mSelected = checkBox.isChecked();
                            // Keeps mSelectedFiles in step with the node flag just set.
                            if (fileNode.mSelected) {
                                mSelectedFiles.add(fileNode);
                            } else {
                                mSelectedFiles.remove(fileNode);
                            }
                            changeOptionBtnEnable();
                        }
                    }
                    // Runs even when the tag is missing, so the select-all button always matches
                    // the current flags.
                    checkAllFileSelected();
                }else {
                    // mName holds the full path, since the scan stores file.getPath() in it.
                    File file = new File(node.mName);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri uri = null;
                    // From API 24 (N) file URIs may not be passed to other apps, so a FileProvider
                    // content URI with read and write grants is used; its authority is the package
                    // name plus ".fileprovider" and must match the provider declared in the
                    // manifest.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        uri = FileProvider.getUriForFile(getActivity(),getActivity().getPackageName()+".fileprovider",file);
                    }else {
                        uri = Uri.fromFile(file);
                    }
                    // Video formats go to an in-app player chosen by playerActivityIntent, so the
                    // ACTION_VIEW intent and URI are only used for images and audio.
                    if (node.mFormat == FileNode.Format.mov
                            || node.mFormat == FileNode.Format.mp4
                            || node.mFormat == FileNode.Format.ts) {
                        Intent videoIntent =  playerActivityIntent(node, file);
                        startActivity(videoIntent);

                    } else if (node.mFormat == FileNode.Format.avi) {
                    } else if (node.mFormat == FileNode.Format.jpeg || node.mFormat == FileNode.Format.jpg) {
                        // Below API 28 (P) images open in an external viewer as image/jpeg; from P
                        // on they open in RemoteImageDisplayActivity, which receives the File
                        // itself.
                        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.P){
                            intent.setDataAndType(uri, "image/jpeg");
                            startActivity(intent);
                        }else{
                            Intent imageIntent =  RemoteImageDisplayActivity.initIntent(getActivity(),file);
                            startActivity(imageIntent);
                        }
                    } else if(node.mFormat == FileNode.Format.mp3){
                        intent.setDataAndType(uri , "audio/MP3");
                        startActivity(intent);
                    }
                }
            }
        });

        mOpenButton = mView.findViewById(R.id.browserOpenButton);
        mOpenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // open needs selected one node
                if (mSelectedFiles.size() == 1) {
                    // Reached only with exactly one selection, the same condition under which
                    // changeOptionBtnEnable enables this button.
                    FileNode node = mSelectedFiles.get(0);
                    File file = new File(node.mName);

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri uri = null;
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        uri = FileProvider.getUriForFile(getActivity(),getActivity().getPackageName()+".fileprovider",file);
                    }else {
                        uri = Uri.fromFile(file);
                    }

                    // Same format routing as a plain tap, except that images always go through the
                    // ACTION_VIEW intent whatever the API level.
                    if (node.mFormat == FileNode.Format.mov
                            || node.mFormat == FileNode.Format.mp4
                            || node.mFormat == FileNode.Format.ts) {
                        Intent videoIntent =  playerActivityIntent(node, file);
                        startActivity(videoIntent);

                    } else if (node.mFormat == FileNode.Format.avi) {
                    } else if (node.mFormat == FileNode.Format.jpeg || node.mFormat == FileNode.Format.jpg) {
                        intent.setDataAndType(uri, "image/jpeg");
                        startActivity(intent);
                    } else if(node.mFormat == FileNode.Format.mp3){
                        intent.setDataAndType(uri , "audio/MP3");
                        startActivity(intent);
                    }
                }
                // The selection list is emptied whether or not a file was opened, which disables
                // both buttons.
                mSelectedFiles.clear();
                changeOptionBtnEnable();
            }
        });

        mDeleteButton = mView.findViewById(R.id.browserDeleteButton);
        mDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // delete selected files
                for (FileNode node : mSelectedFiles) {
                    // A file that cannot be deleted is still listed afterwards, because the reload
                    // rescans the directory.
                    File file = new File(node.mName);
                    file.delete();
                }
                // The reload clears the list and selection in onPreExecute, then rescans; this
                // task is local, so onDestroy does not cancel it.
                LoadFileListTask loadFileListTask = new LoadFileListTask();
                loadFileListTask.execute();
            }
        });

    }

    private Intent playerActivityIntent(FileNode node,File file){
        // The extension is the text after the last dot; with no dot lastIndexOf gives -1 and the
        // whole name is used. Example: "clip.TS" gives "TS".
        String ext = file.getName().substring(file.getName().lastIndexOf(".") + 1);
        // MOV and TS files go to VLCVideoPlayerActivity, everything else to
        // ExoVideoPlayerActivity. Example: a .3gp file was classed as mov by the scan, so it opens
        // in VLC; a .mp4 file opens in the Exo player.
        if(node.mFormat == FileNode.Format.mov || "MOV".equalsIgnoreCase(ext)){
            return VLCVideoPlayerActivity.initIntent(getActivity(),node.mName,file.getName(),"FILE_FROM_LOCAL");
        }else if(node.mFormat == FileNode.Format.ts || "TS".equalsIgnoreCase(ext))
        {

            return VLCVideoPlayerActivity.initIntent(getActivity(),node.mName,file.getName(),"FILE_FROM_LOCAL");
        }else
        {
            return ExoVideoPlayerActivity.initIntent(getActivity(), node.mName, file.getName(), "FILE_FROM_LOCAL");
        }

    }

    private void setMarginBottom(View view,int bottomMargin){

       // The cast requires the list's parent to be a LinearLayout, otherwise it throws
       // ClassCastException; bottomMargin is in pixels and setLayoutParams is called again so the
       // change triggers a new layout pass.
       LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)view.getLayoutParams();
       lp.bottomMargin = bottomMargin;
       view.setLayoutParams(lp);

    }

    private void setWaitingState(boolean waitingState) {
        // Only a real change redraws, so repeated calls with the same value do nothing.
        if (mWaitingState != waitingState) {
            mWaitingState = waitingState;
            setWaitingIndicator(mWaitingState, mWaitingVisible);
        }
    }

    private void setWaitingIndicator(boolean state, boolean visible) {
        // While hidden, a state change is still stored by setWaitingState but not drawn;
        // restoreWaitingIndicator later redraws with the stored state.
        if (visible == false) return;
        Activity activity = getActivity();
        if (activity == null) return;
        // Drives the activity's title-bar progress and the fragment's own progress bar from the
        // same state.
        activity.setProgressBarIndeterminate(true);
        activity.setProgressBarIndeterminateVisibility(state);
        if(state){
            progressBar.setVisibility(View.VISIBLE);
        }else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Forces the indicator off and marks it hidden, so later state changes are not drawn until
     * restoreWaitingIndicator.
     */
    private void clearWaitingIndicator() {
        mWaitingVisible = false;
        setWaitingIndicator(false, true);
    }

    /**
     * Makes the indicator visible again and redraws it with whatever state the last
     * setWaitingState stored.
     */
    private void restoreWaitingIndicator() {
        mWaitingVisible = true;

        setWaitingIndicator(mWaitingState, mWaitingVisible);
    }

    private void changeOptionBtnEnable() {
        // Open needs exactly one selection, delete at least one. Example: two ticked files enable
        // delete and disable open.
        mOpenButton.setEnabled(mSelectedFiles.size() == 1);
        mDeleteButton.setEnabled(mSelectedFiles.size() > 0);
    }

    @Override
    public void onResume() {
        isVideo = true;
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private class LoadFileListTask extends AsyncTask<Integer, Integer, ArrayList<FileNode>> {

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the scan: shows the progress bar and empties the list
            // and selection so stale rows cannot be tapped meanwhile.
            setWaitingState(true);
            mFileList.clear();
            mFileListAdapter.notifyDataSetChanged();
            mSelectedFiles.clear();
            changeOptionBtnEnable();
            Log.i("LocalFileBrowser", "pre execute");
            super.onPreExecute();
        }

        @Override
        protected ArrayList<FileNode> doInBackground(Integer... params) {

            // listFiles returns null when the directory is missing or unreadable; the empty list
            // is then returned and the view stays empty.
            File[] files = MainActivity.getAppDir().listFiles();
            ArrayList<FileNode> nodeList = new ArrayList<FileNode>();

            if(files == null)
                return nodeList;

            for (File file: files) {
                String fileName = file.getName();
                Log.i("LOCAL FILE","list file name  : " + fileName);
                // Same extension rule as playerActivityIntent: the text after the last dot, or the
                // whole name if there is none.
                String extStr = fileName.substring(fileName.lastIndexOf(".") + 1);
                // Builds "rw", "r", "w" or an empty string from the file's read and write access.
                String permissionStr = "";
                if (file.canRead())
                    permissionStr += "r";
                if (file.canWrite())
                    permissionStr += "w";

                long size = file.length();
                // Modification time formatted as year-month-day hour:minute with the US locale, so
                // digits do not depend on the device locale.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
                String modifiedDate = sdf.format(new Date(file.lastModified()));

                // Format.all marks an unrecognised extension and makes the file be skipped below.
                // Comparisons ignore case, jpg and jpeg both map to jpeg, and 3gp maps to mov so
                // it opens in the VLC player.
                FileNode.Format fileFormat = FileNode.Format.all;
                if(extStr.equalsIgnoreCase("jpeg") || extStr.equalsIgnoreCase("jpg")) {
                    fileFormat = FileNode.Format.jpeg;
                }else if (extStr.equalsIgnoreCase("avi")) {
                    fileFormat = FileNode.Format.avi;
                }else if (extStr.equalsIgnoreCase("mov") || extStr.equalsIgnoreCase("3gp")) {
                    fileFormat = FileNode.Format.mov;
                }else if (extStr.equalsIgnoreCase("mp4")) {
                    fileFormat = FileNode.Format.mp4;

                } else if(extStr.equalsIgnoreCase("ts")){
                    fileFormat = FileNode.Format.ts;
                }else if(extStr.equalsIgnoreCase("mp3")){
                    fileFormat = FileNode.Format.mp3;
                }

                // skip files of unknown type
                if(fileFormat != FileNode.Format.all){
                    try {

                        // A node rejected with ModelException is printed and left out of the list.
                        FileNode node = new FileNode(file.getPath(), fileFormat, size,
                                permissionStr, modifiedDate);
                        nodeList.add(node);
                    } catch (FileBrowserModel.ModelException e) {
                        e.printStackTrace();
                    }
                }


            }


            return nodeList;
        }

        @Override
        protected void onPostExecute(ArrayList<FileNode> nodeList) {
            Log.i("LocalFileBrowser", "post exec");

            // Runs on the UI thread, so the shared list is replaced in place here rather than from
            // doInBackground.
            mFileList.clear();
            mFileList.addAll(nodeList);

            mFileListAdapter.notifyDataSetChanged();
            // Clears the progress indicator only after the adapter has the new rows.
            setWaitingState(false);
            super.onPostExecute(nodeList);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e("Local", "requestCode : " + requestCode);
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length <= 0) {
                    return;
                }
                // Only the first result is checked, since a single permission was requested; a
                // grant starts the scan the same way getFileList does, a denial shows a toast and
                // leaves the list empty.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    restoreWaitingIndicator();
                    loadFileListTask = new LoadFileListTask();
                    loadFileListTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.authority_fail), Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    /**
     * share 1 sends to a chat session and 2 to the timeline; any other value leaves the scene
     * unset. The url becomes the video link, and title and description are fixed strings.
     */
    public void shareVideo2WX(int share, String url) {
        WXVideoObject videoObject = new WXVideoObject();
        videoObject.videoUrl = url;
        WXMediaMessage mediaMessage = new WXMediaMessage(videoObject);
        mediaMessage.title = "Video Title";
        mediaMessage.description = "Video Description";
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("video");
        req.message = mediaMessage;
        switch (share) {
            case 1 /*Wechat_Share*/:
                req.scene = SendMessageToWX.Req.WXSceneSession;
                break;
            case 2 /*WechatTimeline_Share*/:
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        // Sent through the handle created in onCreateView, so this must not be called before the
        // view has been built.
        api.sendReq(req);

    }

    private String buildTransaction(final String type) {
        // The transaction id is the type followed by the current time in milliseconds, so ids from
        // different milliseconds differ; a null type yields the bare timestamp.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
