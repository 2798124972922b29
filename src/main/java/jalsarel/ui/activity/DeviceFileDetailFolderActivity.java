/*
 * Folder picker for files on a connected camera device. It shows up to four folder tiles, each
 * opening DeviceFileListActivity with the directory passed in and a list id from 0 to 3. Tile and
 * icon sizes are scaled from the screen width when the views are set up. A background
 * camera-status request then decides how many tiles stay visible. The count comes from the reply's
 * "Camera.Number=" field only when the reply contains "OK" and ConstantsUtil.is88Series accepts
 * the MJPEG winsys status; otherwise one camera is assumed.
 */
package jalsarel.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.sys.cardvr.R;

import java.net.URL;

import tw.com.a_i_t.IPCamViewer.CameraCommand;

import vlcplay.util.ConstantsUtil;

public class DeviceFileDetailFolderActivity extends Activity {
    /**
     * Read from the "directory" extra in initData and passed unchanged to every folder list.
     */
    private String mDirectory;

    private TextView backTv;
    private ConstraintLayout topCl;

    private LinearLayout aFolderLL;
    private ImageView aFolderIv;
    private LinearLayout bFolderLL;
    private ImageView bFolderIv;
    private LinearLayout cFolderLL;
    private ImageView cFolderIv;
    private LinearLayout dFolderLL;
    private ImageView dFolderIv;

    private int screenWidth;

    /**
     * Folder indices sent to DeviceFileListActivity: tile A maps to 0, and so on through tile D,
     * which maps to 3.
     */
    public static final int FILE_LIST_ID_A = 0;
    public static final int FILE_LIST_ID_B = 1;
    public static final int FILE_LIST_ID_C = 2;
    public static final int FILE_LIST_ID_D = 3;

    public static Intent initIntent(Context context, String directory) {
        Intent intent = new Intent(context, DeviceFileDetailFolderActivity.class);
        intent.putExtra("directory", directory);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String customVal = ConstantsUtil.getAppMetaData(this,"customer");
        try {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            int color;
            if("EDM".equalsIgnoreCase(customVal)){
                color = getResources().getColor(R.color.black_333333);
            }else{
                color = getResources().getColor(R.color.status_bar);
            }
            window.setStatusBarColor(color);
        } catch (Exception e) {
            e.printStackTrace();
        }

        setContentView(R.layout.activity_file_detail_folder);
        initView();
        initData();

        if("EDM".equalsIgnoreCase(customVal)){
            topCl.setBackgroundColor(ContextCompat.getColor(this, R.color.black_333333));
        }
    }

    private void initView() {
        findViews();
        // screenWidth must be set before putIconSize, which scales every tile by it. A width of
        // zero would make every tile and icon zero-sized.
        getScreenWidth();
        putIconSize(aFolderLL, aFolderIv);
        putIconSize(bFolderLL, bFolderIv);
        putIconSize(cFolderLL, cFolderIv);
        putIconSize(dFolderLL, dFolderIv);



        backTv.setOnClickListener(onClickListener);
        aFolderLL.setOnClickListener(onClickListener);
        bFolderLL.setOnClickListener(onClickListener);
        cFolderLL.setOnClickListener(onClickListener);
        dFolderLL.setOnClickListener(onClickListener);
    }

    private void initData() {
        mDirectory = getIntent().getStringExtra("directory");
        // Until the status reply arrives, all four tiles keep their layout visibility;
        // putFolderByCameraNumber then hides the ones not needed.
        new GetCameraStatus().execute();
    }


    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    finish();
                    break;
                case R.id.ll_a:
                    startActivity(DeviceFileListActivity.initIntent(DeviceFileDetailFolderActivity.this, mDirectory, FILE_LIST_ID_A));
                    break;
                case R.id.ll_b:
                    startActivity(DeviceFileListActivity.initIntent(DeviceFileDetailFolderActivity.this, mDirectory, FILE_LIST_ID_B));
                    break;
                case R.id.ll_c:
                    startActivity(DeviceFileListActivity.initIntent(DeviceFileDetailFolderActivity.this, mDirectory, FILE_LIST_ID_C));
                    break;
                case R.id.ll_d:
                    startActivity(DeviceFileListActivity.initIntent(DeviceFileDetailFolderActivity.this, mDirectory, FILE_LIST_ID_D));
                    break;
            }
        }
    };

    private void findViews() {
        topCl = findViewById(R.id.cl_top);
        backTv = findViewById(R.id.back);
        aFolderLL = findViewById(R.id.ll_a);
        aFolderIv = findViewById(R.id.iv_a);
        bFolderLL = findViewById(R.id.ll_b);
        bFolderIv = findViewById(R.id.iv_b);
        cFolderLL = findViewById(R.id.ll_c);
        cFolderIv = findViewById(R.id.iv_c);
        dFolderLL = findViewById(R.id.ll_d);
        dFolderIv = findViewById(R.id.iv_d);
    }

    private class GetCameraStatus extends AsyncTask<URL, Integer, String> {

        @Override
        protected String doInBackground(URL... params) {
            URL url = CameraCommand.commandCameraStautsUrl();
            String ret = null;
            if (url != null) {
                ret = CameraCommand.sendRequest(url);
            }
            return ret;
        }

        @Override
        protected void onPostExecute(String result) {
            // The default of one camera holds for a null reply, a reply without "OK", a status
            // that is88Series rejects, or a missing Camera.Number field.
            String cameraNum = "1";
            if ((result != null) && result.contains("OK")) {
                // The reply is read as key=value lines: a value is the text after its key, up to
                // the next line separator. For example, "Camera.Number=2" followed by a line
                // separator yields cameraNum "2", which shows tiles A and B.
                String[] splitStr = result.split("Camera.Preview.MJPEG.status.winsys=");
                String mJpegStatus = "";
                Log.i("length=", "" + splitStr.length);
                boolean is88Series;
                if (splitStr.length > 1) {
                    String[] data = splitStr[1].split(System.getProperty("line.separator"));
                    mJpegStatus = data[0];
                }
                // If the winsys key is absent, the empty string is passed to is88Series.
                is88Series = ConstantsUtil.is88Series(mJpegStatus);

                if (is88Series) {
                    String[] splitNumStr = result.split("Camera.Number=");
                    if (splitNumStr.length > 1) {
                        String[] numData = splitNumStr[1].split(System.getProperty("line.separator"));
                        cameraNum = numData[0];
                    }
                }
            }

            // Any value that does not parse as an integer, including one with trailing whitespace
            // or a carriage return, falls back to 1.
            int mCameraNum = 1;
            try {
                mCameraNum = Integer.parseInt(cameraNum);
            } catch (Exception e) {
                e.printStackTrace();
            }
            putFolderByCameraNumber(mCameraNum);

            super.onPostExecute(result);
        }
    }

    /**
     * Tile A is always shown, and each further tile needs a larger count. A count of 2 shows A and
     * B, 3 adds C, and 4 or more shows all four. Zero or a negative count still shows A.
     */
    private void putFolderByCameraNumber(int cameraNumber) {
        aFolderLL.setVisibility(View.VISIBLE);
        bFolderLL.setVisibility(cameraNumber > 1 ? View.VISIBLE : View.GONE);
        cFolderLL.setVisibility(cameraNumber > 2 ? View.VISIBLE : View.GONE);
        dFolderLL.setVisibility(cameraNumber > 3 ? View.VISIBLE : View.GONE);
    }

    private void getScreenWidth() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
    }

    /**
     * Scales a 142 by 142 design tile, sized for a screen 360 wide, to the real screen width, then
     * scales the 73 by 53 icon by the tile's new size. For example, screenWidth 1080 gives a tile
     * of 142*1080/360 = 426, and an icon of 73*426/142 = 219 by 53*426/142 = 159. Integer division
     * rounds every size down.
     */
    private void putIconSize(LinearLayout folderLl, ImageView folderIv) {
        int llWidth = 142;
        int llHeight = 142;
        llWidth = llWidth * screenWidth / 360;
        llHeight = llHeight * screenWidth / 360;
        // The casts require both the tile and its icon to sit in a LinearLayout parent; otherwise
        // a ClassCastException is thrown.
        LinearLayout.LayoutParams llLp = (LinearLayout.LayoutParams) folderLl.getLayoutParams();
        llLp.width = llWidth;
        llLp.height = llHeight;
        // Setting the params again is what makes the view lay itself out with the changed size.
        folderLl.setLayoutParams(llLp);

        int ivWidth = 73;
        int ivHeight = 53;
        ivWidth = ivWidth * llWidth / 142;
        ivHeight = ivHeight * llHeight / 142;
        LinearLayout.LayoutParams ivLp = (LinearLayout.LayoutParams) folderIv.getLayoutParams();
        ivLp.width = ivWidth;
        ivLp.height = ivHeight;
        folderIv.setLayoutParams(ivLp);
    }
}
