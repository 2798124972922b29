/*
 * Lists the crash log files found in the directory that CrashApphandler reports, newest first, and
 * lets the user share one through a send chooser. onCreate injects views with xUtils, colors the
 * status bar from the "customer" meta-data, builds the RecyclerView, then loads the list. Below
 * Android 13 without write-storage permission, a dialog asks for it first, and a grant in
 * onRequestPermissionsResult leads to the same load. Loading appends to logFileList, which the
 * adapter reads directly, and posts a refresh on the main thread 300 ms later. Tapping a row
 * creates the file if it is missing and sends it through ACTION_SEND with a Uri from
 * getUriForFile.
 */
package jalsarel.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sys.cardvr.R;

import crashlog.CrashApphandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import vlcplay.util.ConstantsUtil;

/**
 * 崩溃日志列表
 */
@ContentView(R.layout.activity_crashlog_list)
public class CrashlogListActivity extends Activity {

    public static final int RESULT_STATE = 0x001;

    /**
     * Shared backing list for LogListAdapter; getCrashLogList appends to it without clearing and
     * then sorts it by last-modified time, newest first.
     */
    private ArrayList<File> logFileList = new ArrayList<>();

    @ViewInject(R.id.rv_content)
    protected RecyclerView contentRv;

    private LogListAdapter logListAdapter;//日志列表adapter

    @ViewInject(R.id.relative)protected ConstraintLayout toolbarRl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the layout from @ContentView and fills the @ViewInject fields, so it must run
        // before contentRv is used in initContentRv.
        x.view().inject(this);

        String customerName = ConstantsUtil.getAppMetaData(CrashlogListActivity.this, "customer");
        try {
            //修改状态栏
            Window window = getWindow();
            //需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // A customer value of "EDM" in any letter case gets the dark color; any other value,
            // including null, gets the default status bar color.
            window.setStatusBarColor(getResources().getColor("EDM".equalsIgnoreCase(customerName) ? R.color.black_333333 : R.color.status_bar));//设置状态栏颜色
        }catch (Exception e){
            e.printStackTrace();
        }

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The adapter is created before loading, so the delayed refresh posted by getCrashLogList
        // finds it set.
        initContentRv();
        getLogList();
    }

    /**
     * 初始化日志列表
     */
    private void initContentRv() {
        contentRv.setLayoutManager(new LinearLayoutManager(this));

        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);

        contentRv.addItemDecoration(itemDecoration);

        logListAdapter = new LogListAdapter();
        contentRv.setAdapter(logListAdapter);
    }

    /**
     * 显示请求权限弹窗
     */
    private void showRequestPermissionsDialog() {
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
                // Request code 1 is the only code onRequestPermissionsResult handles, so the two
                // must stay equal.
                ActivityCompat.requestPermissions(CrashlogListActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e("Local", "requestCode : " + requestCode);
        switch (requestCode) {
            case 1: {
                // An interrupted request delivers empty result arrays; in that case nothing loads
                // and no message appears.
                if (grantResults.length <= 0) {
                    return;
                }
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getCrashLogList();
                } else {
                    Toast.makeText(this, getString(R.string.authority_fail), Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    /**
     * 获取日志列表
     */
    private void getLogList() {
        // Permission is checked only below Android 13 (TIRAMISU); on 13 and above, or when already
        // granted, the list loads directly without a dialog.
        if (ActivityCompat.checkSelfPermission(CrashlogListActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED &&
                (Build.VERSION.SDK_INT <Build.VERSION_CODES.TIRAMISU )) {
            //没有权限且低于Android 13时请求权限
            showRequestPermissionsDialog();
        } else {
            getCrashLogList();
        }
    }

    /**
     * 获取崩溃日志列表
     */
    private void getCrashLogList() {
        File filePath = new File(CrashApphandler.getInstance().getCAHCE_CRASH_LOG());
        if (!filePath.exists()) {
            // Creates the directory if it is missing; the result is ignored, and an empty
            // directory simply yields an empty list.
            filePath.mkdirs();
        }
        // A regular file at the log path returns early, so the list stays empty and no refresh is
        // posted.
        if (filePath.isFile())
            return;

        if (filePath.isDirectory()) {
            File[] files = filePath.listFiles();
            // listFiles returns null when the directory cannot be read, which leaves the list
            // unchanged.
            if (files != null) {
                logFileList.addAll(Arrays.asList(files));
                Collections.sort(logFileList, new Comparator<File>() {
                    public int compare(File arg0, File arg1) {
                        // Arguments are swapped to sort in descending order, e.g. files modified
                        // at 200 and 100 are ordered 200 then 100.
                        return Long.compare(arg1.lastModified(), arg0.lastModified());
                    }
                });
            }
        }
        // The refresh is skipped once the activity is finishing, and otherwise runs on the main
        // looper 300 ms later, whichever thread called this method.
        if (!isFinishing()) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (logListAdapter != null) {
                        logListAdapter.notifyDataSetChanged();
                    }
                }
                // 延时300毫秒刷新
            }, 300);
        }
    }

    /**
     * 分享文件
     * @param file
     */
    private void shareFile(File file) {
        // A missing file is created empty so that the share still has a stream; a creation failure
        // is only printed.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/*");

        intent.putExtra(Intent.EXTRA_SUBJECT, "share");
        intent.putExtra(Intent.EXTRA_TEXT, "share...");
        // getUriForFile also adds flags to this intent as a side effect before the stream Uri is
        // attached.
        intent.putExtra(Intent.EXTRA_STREAM, getUriForFile(this, intent, file));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(intent, "Select "));
    }


    /**
     * On Android 7.0 (N) and above, builds a content Uri through FileProvider with the authority
     * "<package name>.fileprovider" and adds read, write and new-task flags to the given intent;
     * below N it returns a plain file Uri. FileProvider throws IllegalArgumentException if the
     * file lies outside the paths set up for that authority.
     */
    public static Uri getUriForFile(Context context, Intent intent, File file) {
        // 检查系统版本
        Uri mImageUri;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 如果在Android7.0以上,使用FileProvider获取Uri
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            mImageUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } else {
            mImageUri = Uri.fromFile(file);
        }
        Log.i("Path", mImageUri.toString());
        return mImageUri;
    }

    /**
     * 日志列表适配器
     */
    private class LogListAdapter extends RecyclerView.Adapter<LogListAdapter.LogListViewHolder> {


        @Override
        public LogListViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Inflates against the parent for layout params without attaching, as RecyclerView
            // attaches the view itself.
            View inflate = getLayoutInflater().inflate(R.layout.item_log_list, viewGroup, false);
            return new LogListViewHolder(inflate);
        }

        @Override
        public void onBindViewHolder(LogListViewHolder holder, int position) {
            // Positions map one-to-one onto logFileList, which is sorted newest first.
            File file = logFileList.get(position);
            if (file != null) {
                holder.titleTv.setText(file.getName());
                // The click listener sits on the whole row, and it shares the file bound at this
                // position.
                holder.parentLL.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareFile(file);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // Reads the live list size, so rows appear only after the delayed
            // notifyDataSetChanged.
            return logFileList.size();
        }

        private class LogListViewHolder extends RecyclerView.ViewHolder {

            private LinearLayout parentLL;
            private TextView titleTv;
            private ImageView shareIv;

            public LogListViewHolder(View inflate) {
                super(inflate);
                parentLL = inflate.findViewById(R.id.ll_parent);
                titleTv = inflate.findViewById(R.id.tv_title);
                shareIv = inflate.findViewById(R.id.iv_share);
            }
        }
    }

}
