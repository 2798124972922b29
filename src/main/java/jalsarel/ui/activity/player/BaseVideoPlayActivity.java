/*
 * Plays a recorded video next to a map of the GPS track stored in the same file, and leaves the
 * player itself to subclasses through the abstract hooks. onCreate reads the intent extras and
 * builds one map view. When that map reports ready, a MediaCodecThread extracts GPS points from
 * the file, and onGpsListReturn draws the track and starts a one-second timer that moves a marker
 * in step with playback progress. Turning the screen moves the play icon and the map view between
 * the portrait and fullscreen containers, pauses playback, and resumes it after a short delay. The
 * flags isBuffering, isChangeOrientation and isLoadingGPSInfo are shared between these paths and
 * decide when the spinner hides and playback restarts.
 */
package jalsarel.ui.activity.player;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapsdkplatform.comapi.util.CoordTrans;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Marker;
import com.sys.cardvr.R;
import com.wz.location.map.Map;
import com.wz.location.map.view.WZMap;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import videoedit.VideoCutActivity;
import videoedit.utils.ToastUtils;

import vlcplay.util.ConstantsUtil;
import vlcplay.util.DensityUtil;
import vlcplay.util.SystemUtil;
import vlcplay.util.gps.GPS;
import vlcplay.util.gps.GPSConverterUtils;
import vlcplay.util.mediacodec.GPSInfo;
import vlcplay.util.mediacodec.MediaCodecThread;
import vlcplay.util.sp.SpUtil;

/**
 * Subclasses supply the player through the abstract methods below, and this class calls them from
 * lifecycle, seek and orientation code; it listens for clicks on its own views.
 */
public abstract class BaseVideoPlayActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Compared against the "fileFrom" intent extra: device files hide the share, edit and map
     * controls and open in landscape, while local files show those controls and get a GPS track.
     */
    public static final String FILE_FROM_LOCAL = "FILE_FROM_LOCAL";
    public static final String FILE_FROM_DEVICE = "FILE_FROM_DEVICE";
    protected String url;
    protected String name;
    protected String fileFrom;
    /**
     * This class only reads this flag, in onPause: when true, the current position is saved to
     * lastProgress before the player is released.
     */
    protected boolean isPrepareFinish = false;
    /**
     * While true, play clicks only show a toast, seekToLastProgress does nothing, and
     * onGpsListReturn leaves the loading spinner visible.
     */
    protected boolean isBuffering = false;
    /**
     * The first call to seekToLastProgress sets this and runs the delayed restore-and-resume
     * sequence; every later call only switches the icons to the playing state.
     */
    protected boolean isBeginToPlay = false;
    protected boolean changeFinish = false;
    /**
     * True from the start of GPS extraction until the list comes back; this class writes it but
     * never reads it.
     */
    protected boolean isLoadingGPSInfo = false;
    /**
     * True from the start of orientationChangeViews until its delayed runnable ends; while it is
     * set, onGpsListReturn neither hides the spinner nor starts the timer or playback.
     */
    protected boolean isChangeOrientation = false;
    /**
     * The 210 default is replaced in onCreate with 210 dp converted to pixels; this is the
     * portrait height of the player container.
     */
    protected int normalVideoHeight = 210;
    /**
     * -1 means there is nothing to restore. onPause stores the position here, and
     * seekToLastProgress seeks to it once and then resets it to -1.
     */
    protected long lastProgress = -1;
    /**
     * Set on every onPause so the next onResume calls play(500), because onPause may have released
     * the player.
     */
    protected boolean isPause = false;

    /**
     * Cached duration. When isCompleted is true, putTimeContent and refreshMap keep the previous
     * value instead of asking the player, so the end state shows the full length.
     */
    private long totalTime;

    // tool bar
    private TextView titleTv;
    private TextView leftBtnTv;

    // GPS, share, Studio
    protected FrameLayout gpsFl;
    protected FrameLayout shareFl;
    protected FrameLayout secondFl;

    // file name, return. 全屏状态下文件名相关
    protected TextView nameNormalTv;
    protected TextView nameFullscreenTv;

    // play controller.竖屏模式播放状态图标
    protected FrameLayout playerFl;
    protected ImageView playIconIv;

    // play time: normal 、fullscreen
    protected TextView currentTimeNormalTv;
    protected TextView currentTimeFullscreenTv;
    protected TextView totalTimeNormalTv;
    protected TextView totalTimeFullscreenTv;

    // normal seek_bar: normal 、fullscreen
    protected SeekBar progressNormalSeekBar;
    protected SeekBar progressFullscreenSeekBar;

    // normal play: normal 、fullscreen
    protected ImageView playNormalIv;
    protected ImageView playFullscreenIv;

    // fullscreen playback bottom bar icons
    protected ImageView filmEditFullscreenIv;
    protected ImageView shareFullscreenIv;
    protected ImageView fullscreenToggleIv;

    //return: toolbarRl 、fullscreenBackIv
    protected RelativeLayout toolbarRl;
    protected ImageView fullscreenBackIv;

    // rl, fl
    protected RelativeLayout fullScreenRl;
    protected FrameLayout fullscreenPlayerFl;
    protected FrameLayout normalPlayerFl;
    protected FrameLayout mapViewNormalFl;
    protected FrameLayout mapViewFullscreenFl;
    // 地图显示按钮
    protected ImageView showMapIv;
    protected ImageView changeDisplayIv;
    protected ProgressBar loadingProgressBar;


    private MediaCodecThread mMediaThread;

    /**
     * Every comparison ignores case, and any value other than baiduMap or WZMap takes the Google
     * map branch.
     */
    private String mapChoice; // WZMap 或 googleMap（baiduMap 会改为 WZMap）
    // 百度地图
    protected TextureMapView baiduMapView;
    protected BaiduMap baiduMap;
    // edm google map
    protected MapView googleMapView;
    protected GoogleMap mGoogleMap;

    protected WZMap wzMap;
    /**
     * Each center marker is kept here so the previous one can be removed before a new one is
     * added, which leaves at most one on the map.
     */
    private com.wz.location.map.model.Marker wzCenterMarker;
    private Marker googleCenterMarker;
    private Overlay centerOverlay;
    protected View maskView;

    /**
     * Kept so initMapView can pass it on to the onCreate of the map view it builds.
     */
    protected Bundle savedInstanceState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.savedInstanceState = savedInstanceState;
        setContentView(R.layout.activity_base_video_play);
        // The "customer" meta-data value picks the status bar colour, the toolbar colour and, in
        // initMapView, the default map.
        String customer = ConstantsUtil.getAppMetaData(this, "customer");
        findViews();
        setOnClickListener();
        // Any failure while colouring the status bar is only printed, so it cannot stop the
        // activity from starting.
        try {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor("EDM".equalsIgnoreCase(customer) ? R.color.black_333333 : R.color.status_bar));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if ("EDM".equalsIgnoreCase(customer)) {
            toolbarRl.setBackgroundColor(ContextCompat.getColor(this, R.color.black_333333));
        }

        url = getIntent().getStringExtra("url");
        name = getIntent().getStringExtra("name");
        fileFrom = getIntent().getStringExtra("fileFrom");

        // Converts to pixels here because LayoutParams heights are in pixels.
        normalVideoHeight = DensityUtil.dip2px(this,210);
        initMapView();

        // 从设备获取的视频文件，不显示地图
        if (FILE_FROM_DEVICE.equals(fileFrom)) {
            titleTv.setText(R.string.device_file);
            filmEditFullscreenIv.setVisibility(View.GONE);
            shareFullscreenIv.setVisibility(View.GONE);
            showMapIv.setVisibility(View.GONE);
            shareFl.setVisibility(View.GONE);
            // Device files are shown fullscreen, so a portrait start requests landscape at once.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) orientationToggle();
        } else if (FILE_FROM_LOCAL.equals(fileFrom)){
            titleTv.setText(R.string.local_file);
            filmEditFullscreenIv.setVisibility(View.VISIBLE);
            shareFullscreenIv.setVisibility(View.VISIBLE);
            showMapIv.setVisibility(View.VISIBLE);
            shareFl.setVisibility(View.VISIBLE);
        }
        initVideoProgressSeekBar();
        // initFileData creates the player and, 100 ms later, toggles playback.
        initFileData();
        // onConfigurationChanged does not run for the configuration the activity starts in, so a
        // landscape start has to apply the fullscreen layout here.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientationChangeViews(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isPause) {
            play(500);
            isPause = false;
        }
        if (baiduMapView != null) baiduMapView.onResume();
        if (wzMap != null) wzMap.onResume();
        if (googleMapView != null) googleMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isPrepareFinish) {
            lastProgress = getCurrentTime();
            releasePlayer();
        }
        if (baiduMapView != null) baiduMapView.onPause();
        if (wzMap != null) wzMap.onPause();
        if (googleMapView != null) googleMapView.onPause();
        isPause = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePlayer();
        if (baiduMapView != null) baiduMapView.onDestroy();
        if (wzMap != null) wzMap.onDestroy();
        if (googleMapView != null) googleMapView.onDestroy();
        stopTimer();
    }

    @Override
    public void finish() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (FILE_FROM_LOCAL.equals(fileFrom)) {
                orientationToggle();
            } else {
                super.finish();
            }
        } else {
            super.finish();
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            orientationChangeViews(true);
        } else {
            orientationChangeViews(false);
        }
    }

    /**
     * 改变屏幕转向时改变其余视图状态，包括播放器、地图、文件名、播放状态图标等
     * @param isPortrait 是否是竖屏
     */
    private void orientationChangeViews(final boolean isPortrait) {
        isChangeOrientation = true;
        fullScreenRl.setVisibility(isPortrait? View.GONE : View.VISIBLE);
        pausePlay(false);

        // player
        ViewGroup.LayoutParams params = normalPlayerFl.getLayoutParams();
        // Portrait uses the fixed normal height; landscape lets the player fill its parent.
        params.height = isPortrait ? normalVideoHeight : ViewGroup.LayoutParams.MATCH_PARENT;
        normalPlayerFl.setLayoutParams(params);

        // playIcon
        ViewGroup parent = (ViewGroup) playIconIv.getParent();
        // A view can have only one parent, and addView throws IllegalStateException if it already
        // has one, so the icon is detached before being added to its new container.
        if (parent != null) parent.removeView(playIconIv);
        toolbarRl.setVisibility(isPortrait? View.VISIBLE: View.GONE);
        nameNormalTv.setVisibility(isPortrait? View.VISIBLE: View.GONE);
        if (isPortrait) normalPlayerFl.addView(playIconIv);
        else fullscreenPlayerFl.addView(playIconIv);

        // The map is paused before it is detached and is resumed later in refreshMapView, once it
        // has its new size.
        if ("baiduMap".equalsIgnoreCase(mapChoice)) {
            baiduMapView.onPause();
        } else if ("WZMap".equalsIgnoreCase(mapChoice)) {
            wzMap.onPause();
        } else {
            googleMapView.onPause();
        }

        //change map view
        View view = "baiduMap".equalsIgnoreCase(mapChoice) ? baiduMapView: "WZMap".equalsIgnoreCase(mapChoice) ? wzMap : googleMapView;
        ViewGroup parent2 = (ViewGroup) view.getParent();
        if (parent2 != null)
            parent2.removeView("baiduMap".equalsIgnoreCase(mapChoice) ? baiduMapView : "WZMap".equalsIgnoreCase(mapChoice) ? wzMap : googleMapView);

        if (isPortrait) mapViewNormalFl.addView("baiduMap".equalsIgnoreCase(mapChoice) ? baiduMapView: "WZMap".equalsIgnoreCase(mapChoice) ? wzMap : googleMapView);
        else mapViewFullscreenFl.addView("baiduMap".equalsIgnoreCase(mapChoice) ? baiduMapView: "WZMap".equalsIgnoreCase(mapChoice) ? wzMap : googleMapView);
        // Both map containers are shown again only when a GPS track exists; otherwise they keep
        // whatever visibility they had.
        if (!mGpsInfoList.isEmpty()) refreshMapViewShow(true);
        ViewGroup parent1 = (ViewGroup) changeDisplayIv.getParent();
        if (parent1 != null) parent1.removeView(changeDisplayIv);
        // Whatever the orientation, changeDisplayIv always ends up in the fullscreen map
        // container.
        mapViewFullscreenFl.addView(changeDisplayIv);
        // 竖屏时显示状态栏，横屏时沉浸全屏
        putSystemUiFlag(isPortrait);
        // The delay gives the new layout time to settle; device files get 0 ms because they have
        // no map to wait for.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshMapView(isPortrait);

                isChangeOrientation = false;
                refreshView();

                resumePlay(false);

                fullscreenToggleIv.setEnabled(true);
                fullscreenBackIv.setEnabled(true);
            }
        }, FILE_FROM_DEVICE.equals(fileFrom) ? 0 : 300);
    }

    /**
     * In portrait the content is laid out behind the system bars but the bars stay visible. In
     * landscape both bars are hidden, and the immersive flag keeps them hidden until the user
     * swipes.
     */
    protected void putSystemUiFlag(boolean isPortrait) {
        fullScreenRl.setSystemUiVisibility(isPortrait ?
                                                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE :
                                                    View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                                            | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }

    /**
     * 横竖屏切换
     */
    private void orientationToggle() {
        fullscreenToggleIv.setEnabled(false);
        fullscreenBackIv.setEnabled(false);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * 视频播放进度条
     */
    private void initVideoProgressSeekBar() {
        SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
            // Holds the flag from the last onProgressChanged, so a release only seeks when the
            // last change came from the user and not from putTimeContent.
            boolean isFromUser = false;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                isFromUser = fromUser;
                if (isFromUser) {
                    // 添加预览显示
                    currentTimeNormalTv.setText(SystemUtil.getMediaTime((int) (progress * getTotalTime() / 100)));
                    currentTimeFullscreenTv.setText(SystemUtil.getMediaTime((int) (progress * getTotalTime() / 100)));
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A duration of 0 means it is not yet known, so there is nothing to seek against.
                if (getTotalTime() == 0) {
                    return;
                }
                if (!isSeekable()) {
                    Log.e("Test", "isSeekable  false");
                    return;
                }
                // The multiplication is done in long, and the result is clamped to the duration
                // before setTime.
                long seekTime = getTotalTime() * seekBar.getProgress() / 100;
                if (seekTime > getTotalTime()) {
                    seekTime = (int) getTotalTime();
                }
                if (isFromUser)
                    setTime(seekTime);
            }
        };
        progressNormalSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        progressFullscreenSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
    }

    /**
     * Shows the file name in both layouts, creates the player, and then calls playToggle 100 ms
     * later on the handler of the current thread.
     */
    private void initFileData() {
        nameNormalTv.setText(name);
        nameFullscreenTv.setText(name);
        initPlayer();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                playToggle();
            }
        }, 100);
    }

    /**
     * 视频播放时间内容填充，包括进度
     *
     * @param isCompleted 是否播放完成
     */
    protected void putTimeContent(boolean isCompleted) {
        totalTime = isCompleted ? totalTime : getTotalTime();
        // Nothing is drawn until the duration is known, which also keeps currentTime / totalTime
        // from dividing by zero.
        if (totalTime == 0) {
            return;
        }
        long currentTime = getCurrentTime();
        // progress
        int progress = isCompleted ? 100 : Math.round(currentTime * 100.0f / totalTime);
        progressNormalSeekBar.setProgress(progress);
        progressFullscreenSeekBar.setProgress(progress);
        // time
        totalTimeNormalTv.setText(SystemUtil.getMediaTime((int) totalTime));
        totalTimeFullscreenTv.setText(SystemUtil.getMediaTime((int) totalTime));

        currentTimeNormalTv.setText(SystemUtil.getMediaTime((int) (isCompleted ? totalTime : currentTime)));
        currentTimeFullscreenTv.setText(SystemUtil.getMediaTime((int) (isCompleted ? totalTime : currentTime)));
    }

    /**
     * 播放前准备ready，播放到上次结束的位置
     */
    protected void seekToLastProgress() {
        if (isBuffering) return;
        if (!isBeginToPlay) {
            isBeginToPlay = true;
            Handler handler1 = new Handler(Looper.getMainLooper());
            handler1.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.e("VideoPlay", "lastProgress : " + lastProgress);
                    if (lastProgress != -1 && !isPlayerNull()) {
                        setTime(lastProgress);
                        lastProgress = -1;
                    }
                    pausePlay(false);
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            resumePlay(false);
                        }
                    }, 300);
                }
            }, 500);
        } else {
            playIconIv.setVisibility(View.GONE);
            playNormalIv.setSelected(true);
            playFullscreenIv.setSelected(true);
        }
    }

    /**
     * Called once, from initFileData, during onCreate.
     */
    protected abstract void initPlayer();

    /**
     * Called from onPause when the player is prepared, and always from onDestroy.
     */
    protected abstract void releasePlayer();

    protected abstract void playToggle();

    /**
     * Called from onResume after a pause, with a 500 ms delay.
     */
    protected abstract void play(final int delay);

    /**
     * Internal calls from this class pass false for isFromUser; only the subclass decides what
     * true changes.
     */
    protected abstract void pausePlay(boolean isFromUser);

    protected abstract void resumePlay(boolean isFromUser);

    protected abstract void refreshView();

    /**
     * getCurrentTime and getTotalTime must use the same unit, which is also the unit that setTime
     * and SystemUtil.getMediaTime take; a total of 0 means the duration is unknown.
     */
    protected abstract long getCurrentTime();

    protected abstract long getTotalTime();

    protected abstract boolean isSeekable();
    protected abstract void setTime(long time);
    protected abstract boolean isPlayerNull();
    protected abstract boolean isPlaying();


    /**
     * 分享当前播放文件
     *
     * @param path 播放文件的地址
     */
    private void initShareVideoIntent(String path) {
        Intent share_intent = new Intent(Intent.ACTION_SEND);
        File shareFile = new File(path);
        Uri uriForFile;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            share_intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            uriForFile = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", shareFile);
        } else {
            uriForFile = Uri.fromFile(shareFile);
        }
        share_intent.setType("video/*");// 此处可发送多种文件
        share_intent.putExtra(Intent.EXTRA_SUBJECT, "weixin share video");
        share_intent.putExtra(Intent.EXTRA_TEXT, "weixin share video...");
        share_intent.putExtra(Intent.EXTRA_STREAM, uriForFile);
        share_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(share_intent, "Select "));
    }

    /**
     * The "map_choice" preference picks the map, with a default that depends on customer
     * meta-data. Only one map view is created, and it goes into the portrait container. Its ready
     * callback starts GPS extraction, so points are only parsed once the map can draw them.
     */
    private void initMapView() {
        String customer = ConstantsUtil.getAppMetaData(this, "customer");
        mapChoice = SpUtil.getString("map_choice", "EDM".equalsIgnoreCase(customer) ? "googleMap" : "WZMap");
        // 百度地图改用 WZMap 显示
        if ("baiduMap".equalsIgnoreCase(mapChoice)) {
            mapChoice = "WZMap";
        }
        if ("WZMap".equalsIgnoreCase(mapChoice)) {
            wzMap = new WZMap(this);
            wzMap.setMapReadyListener(new Map.MapReadyListener() {
                @Override
                public void onMapReady() {
                    getGpsInfo();
                }
            });
            wzMap.onCreate(savedInstanceState);
            mapViewNormalFl.addView(wzMap);
            mapViewNormalFl.setVisibility(View.VISIBLE);
        } else {
            // Compass, rotation and tilt are turned off, so the track is always shown flat and
            // north-up.
            GoogleMapOptions options = new GoogleMapOptions();
            options.mapType(GoogleMap.MAP_TYPE_NORMAL)
                    .compassEnabled(false)
                    .rotateGesturesEnabled(false)
                    .tiltGesturesEnabled(false);
            googleMapView = new MapView(this, options);
            googleMapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    // mGoogleMap is set before getGpsInfo, because mapDrawLine draws on it once
                    // the points arrive.
                    mGoogleMap = googleMap;
                    getGpsInfo();
                }
            });
            googleMapView.onCreate(savedInstanceState);
            mapViewNormalFl.addView(googleMapView);
            mapViewNormalFl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides both map containers until points exist. Device files skip extraction, so no spinner
     * appears and the map stays hidden. onGpsListReturn does its view work through runOnUiThread.
     */
    private void getGpsInfo() {
        mapViewNormalFl.setVisibility(View.GONE);
        mapViewFullscreenFl.setVisibility(View.GONE);
        if (!FILE_FROM_DEVICE.equals(fileFrom)) {
            // 获取mp4文件的经纬度
            isLoadingGPSInfo = true;
            loadingProgressBar.setVisibility(View.VISIBLE);
            mMediaThread = new MediaCodecThread(url, new MediaCodecThread.OnGpsGetFinishListener() {
                @Override
                public void onFinish(ArrayList<GPSInfo> list) {
                    onGpsListReturn(list);
                }
            });
            mMediaThread.start();
        }
    }

    /**
     * In portrait the map fills its container; in landscape it becomes a 175 x 110 dp inset. The
     * onResume here pairs with the onPause in orientationChangeViews.
     */
    private void refreshMapView(boolean isPortrait) {
        ViewGroup.LayoutParams params = "baiduMap".equalsIgnoreCase(mapChoice) ? baiduMapView.getLayoutParams()
                : "WZMap".equalsIgnoreCase(mapChoice) ? wzMap.getLayoutParams()
                : googleMapView.getLayoutParams();
        params.width = isPortrait ? ViewGroup.LayoutParams.MATCH_PARENT : DensityUtil.dip2px(this, 175);
        params.height = !isPortrait ? DensityUtil.dip2px(this, 110) : ViewGroup.LayoutParams.MATCH_PARENT;
        if ("baiduMap".equalsIgnoreCase(mapChoice)) {
            baiduMapView.setLayoutParams(params);
            baiduMapView.onResume();
        } else if ("WZMap".equalsIgnoreCase(mapChoice)) {
            wzMap.setLayoutParams(params);
            wzMap.onResume();
        } else {
            googleMapView.setLayoutParams(params);
            googleMapView.onResume();
        }
    }

    // 地图Overlay
    List<LatLng> baiduPoints = new ArrayList<>();
    List<com.google.android.gms.maps.model.LatLng> googlePoints = new ArrayList<>();
    List<com.wz.location.map.model.LatLng> wzPoints = new ArrayList<>();

    /**
     * 地图绘制固定视角轨迹。
     */
    private void mapDrawLine() {
        if (baiduMap != null) baiduMap.clear();
        if (wzMap != null) {
            try {
                // Any exception from removing the old layer is ignored so the redraw still goes
                // ahead.
                wzMap.removeLayer();
            } catch (Exception ignored) {
            }
        }
        if (mGoogleMap != null) mGoogleMap.clear();
        baiduPoints.clear();
        googlePoints.clear();
        wzPoints.clear();
        for (int i = 0; i < mGpsInfoList.size(); i++) {
            GPSInfo gpsInfo = mGpsInfoList.get(i);
            float latitude = gpsInfo.getLatitude();
            float longitude = gpsInfo.getLongitude();
            Log.e("TEST", "latitude : " + latitude + " , longitude : " + longitude);
            if ("baiduMap".equalsIgnoreCase(mapChoice)) {
                baiduPoints.add(CoordTrans.wgsToBaidu(new LatLng(latitude, longitude)));
            } else if ("WZMap".equalsIgnoreCase(mapChoice)) {
                GPS g1 = GPSConverterUtils.gps84_To_Gcj02(latitude, longitude);
                wzPoints.add(new com.wz.location.map.model.LatLng(g1.getLat(), g1.getLon()));
            } else {
                GPS g1 = GPSConverterUtils.gps84_To_Gcj02(latitude, longitude);
                googlePoints.add(new com.google.android.gms.maps.model.LatLng(g1.getLat(), g1.getLon()));
            }
        }
        // With no converted points there is no track and no marker to draw.
        if (baiduPoints.size() == 0 && googlePoints.size() == 0 && wzPoints.size() == 0) {
            return;
        }
        if ("baiduMap".equalsIgnoreCase(mapChoice)) {
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.zoom(19);
            baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            if (baiduPoints.size() > 1) {
                PolylineOptions polyLine = new PolylineOptions().width(20).color(0xAA136BFB).points(baiduPoints);
                baiduMap.addOverlay(polyLine);
            }
        } else if ("WZMap".equalsIgnoreCase(mapChoice)) {
            if (wzPoints.size() > 1) {
                wzMap.changeZoom(17.0);
                com.wz.location.map.model.PolylineOptions overlayOptions = new com.wz.location.map.model.PolylineOptions().width(10).
                        color(0xAA136BFB).addAll(wzPoints);
                wzMap.addPolyline(overlayOptions);
            }
        } else {
            if (googlePoints.size() > 1) {
                mGoogleMap.moveCamera(CameraUpdateFactory.zoomTo(18));
                com.google.android.gms.maps.model.PolylineOptions polyLine = new com.google.android.gms.maps.model.PolylineOptions().width(20).color(0xAA136BFB).addAll(googlePoints);
                mGoogleMap.addPolyline(polyLine);
            }
        }
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips the marker if the activity is closing by the time the delay ends.
                if (isFinishing()) return;
                mapDrawCenterPoint(0);
            }
        }, 300);
    }

    /**
     * 地图绘制中心点。
     *
     * @param currentPoint 当前的轨迹坐标
     */
    private void mapDrawCenterPoint(int currentPoint) {
        if (("baiduMap".equalsIgnoreCase(mapChoice) && baiduPoints.size() <= currentPoint)
                || ("googleMap".equalsIgnoreCase(mapChoice) && googlePoints.size() <= currentPoint)
                || ("WZMap".equalsIgnoreCase(mapChoice) && wzPoints.size() <= currentPoint)
                || currentPoint < 0) {
            return;
        }
        Bitmap bitmap;
        bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.rec);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int newWidth = DensityUtil.dip2px(this, 18);
        int newHeight = DensityUtil.dip2px(this, 18);
        float scaleW = ((float) newWidth) / w;
        float scaleH = ((float) newHeight) / h;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleW, scaleH);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
        if ("baiduMap".equalsIgnoreCase(mapChoice)) {
            LatLng ll = baiduPoints.get(currentPoint);
            if (centerOverlay != null && !centerOverlay.isRemoved()) {
                centerOverlay.remove();
            }
            baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(ll));
            // Moves the icon down by half its height.
            MarkerOptions option = new MarkerOptions().position(ll).icon(BitmapDescriptorFactory.fromBitmap(bitmap)).yOffset(DensityUtil.dip2px(this, 18) / 2);
            centerOverlay = baiduMap.addOverlay(option);
        } else if ("WZMap".equalsIgnoreCase(mapChoice)) {
            com.wz.location.map.model.LatLng ll = wzPoints.get(currentPoint);
            if (wzCenterMarker != null) wzCenterMarker.remove();
            try {
                // Errors from WZMap are only printed, so one failed marker update does not crash
                // the timer tick.
                wzMap.moveCamera(ll.lat, ll.lon, 100);
                com.wz.location.map.model.MarkerOptions option = new com.wz.location.map.model.MarkerOptions().position(ll).icon(bitmap);
                wzCenterMarker = wzMap.addMarker(option, newWidth, newHeight);
            } catch (IllegalArgumentException | IllegalStateException e) {
                e.printStackTrace();
            }
        } else {
            com.google.android.gms.maps.model.LatLng ll = googlePoints.get(currentPoint);
            if (googleCenterMarker != null) googleCenterMarker.remove();
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLng(ll));
            com.google.android.gms.maps.model.MarkerOptions option = new com.google.android.gms.maps.model.MarkerOptions()
                    .title("center")
                    .position(ll)
                    .icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(bitmap));
            googleCenterMarker = mGoogleMap.addMarker(option);
        }
    }

    /**
     * 调整地图显示或隐藏
     *
     * @param isShow 是否显示地图
     */
    private void refreshMapViewShow(boolean isShow) {
        mapViewNormalFl.setVisibility(isShow ? View.VISIBLE : View.GONE);
        mapViewFullscreenFl.setVisibility(isShow ? View.VISIBLE : View.GONE);
        showMapIv.setSelected(isShow);
    }

    /**
     * 在播放进行同步弹出地图框中当前轨迹坐标的图标位置。
     *
     * @param isCompleted 是否播完整个视频
     */
    protected void refreshMap(boolean isCompleted) {
        if (FILE_FROM_LOCAL.equals(fileFrom) && (!baiduPoints.isEmpty() || !googlePoints.isEmpty() || !wzPoints.isEmpty())) {
            totalTime = isCompleted ? totalTime : getTotalTime();
            if (totalTime == 0) {
                return;
            }
            long currentTime = getCurrentTime();
            // progress
            int progress = isCompleted ? 100 : Math.round(currentTime * 100.0f / totalTime);
            int currentPoint = "baiduMap".equalsIgnoreCase(mapChoice) ? progress * (baiduPoints.size() - 1) / 100
                    : "WZMap".equalsIgnoreCase(mapChoice) ? progress * (wzPoints.size() - 1) / 100
                    : progress * (googlePoints.size() - 1) / 100;
            mapDrawCenterPoint(currentPoint);
        }
    }

    /**
     * Stops any earlier timer first, so only one ever runs. Ticks start at once and repeat every
     * 1000 ms on the timer thread, so map work is sent to the UI thread and runs only while
     * playing.
     */
    protected void startTimer() {
        stopTimer();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isPlaying()) {
                            BaseVideoPlayActivity.this.refreshMap(false);
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    protected void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * A non-null value means a timer is running; onGpsListReturn checks this so it does not start
     * a second timer.
     */
    protected Timer timer;

    // gps google or baidu 经度数据
    private ArrayList<GPSInfo> mGpsInfoList = new ArrayList<>();

    /**
     * On the UI thread replaces the stored points with the new list, then shows the map containers
     * as the preference says and draws the track if there are points. The spinner is hidden, the
     * timer started and playback resumed only when there is no buffering and no rotation in
     * progress.
     */
    private void onGpsListReturn(final ArrayList<GPSInfo> list) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A player left before the points came has nothing to draw or time.
                if (isDestroyed()) return;
                mGpsInfoList.clear();
                mGpsInfoList.addAll(list);
                Log.e("Test", "mGpsInfoList" + "   :   " + mGpsInfoList.size());
                if (!mGpsInfoList.isEmpty()) {
                    mapViewNormalFl.setVisibility(SpUtil.getBoolean("IS_SHOW_MAP_DEFAULT", true) ? View.VISIBLE : View.GONE);
                    mapViewFullscreenFl.setVisibility(SpUtil.getBoolean("IS_SHOW_MAP_DEFAULT", true) ? View.VISIBLE : View.GONE);
                    showMapIv.setSelected(SpUtil.getBoolean("IS_SHOW_MAP_DEFAULT", true));

                    mapDrawLine();
                }
                // 加载动画消失，播放视频
                isLoadingGPSInfo = false;
                if (!isBuffering && !isChangeOrientation) {
                    loadingProgressBar.setVisibility(View.GONE);
                    if (timer == null) {
                        startTimer();
                    }
                    if (!isPlaying()) {
                        resumePlay(false);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Sharing is for local files only. In landscape the screen first goes back to
            // portrait, and the chooser opens 300 ms later.
            case R.id.fl_share:
            case R.id.iv_share_fullscreen:
                if (FILE_FROM_LOCAL.equals(fileFrom)) {
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        orientationToggle();
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                initShareVideoIntent(url);
                            }
                        }, 300);
                    } else {
                        initShareVideoIntent(url);
                    }
                }
                break;
            // Device files cannot be edited, so the click returns early; local files open
            // VideoCutActivity with the "VideoType" and "VideoUrl" extras.
            case R.id.fl_second: {
                if (FILE_FROM_DEVICE.equals(fileFrom)) return;
                Intent intent = new Intent(getActivity(), VideoCutActivity.class);
                intent.putExtra("VideoType", "Local");
                intent.putExtra("VideoUrl", url);
                startActivity(intent);
                break;
            }
            // Leaves fullscreen first, then opens the editor after 600 ms, once the rotation has
            // had time to finish.
            case R.id.iv_film_edit_fullscreen: {
                orientationToggle();
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(getActivity(), VideoCutActivity.class);
                        intent.putExtra("VideoType", "Local");
                        intent.putExtra("VideoUrl", url);
                        startActivity(intent);
                    }
                }, 600);
                break;
            }
            case R.id.iv_fullscreen_toggle:
                orientationToggle();
                break;
            // Both buttons go through finish, so in landscape a local file returns to portrait
            // instead of closing.
            case R.id.iv_back_fullscreen:
            case R.id.tv_tool_bar_left_btn:
                finish();
                break;
            // Without GPS points there is nothing to show, so the user only gets a hint.
            case R.id.show_map:
                if (mGpsInfoList.isEmpty()) {
                    ToastUtils.showToast(getActivity(), getString(R.string.gps_info_empty_hint));
                    return;
                }
                refreshMapViewShow(!showMapIv.isSelected());
                break;
            case R.id.iv_play_icon:
            case R.id.iv_play_normal:
            case R.id.iv_play_fullscreen:
                // Play clicks are ignored while buffering, and a toast explains why.
                if (isBuffering) {
                    Toast.makeText(BaseVideoPlayActivity.this, getString(R.string.is_buffering), Toast.LENGTH_SHORT).show();
                    return;
                }
                playToggle();
                break;
            default:
                break;
        }
    }

    /**
     * Every view field is set here, and all later code depends on it; each field's type must match
     * the element type in activity_base_video_play.
     */
    private void findViews() {
        toolbarRl = findViewById(R.id.rl_tool_bar);
        titleTv = findViewById(R.id.tv_title);
        leftBtnTv = findViewById(R.id.tv_tool_bar_left_btn);
        loadingProgressBar = findViewById(R.id.progressBar);
        gpsFl = findViewById(R.id.fl_gps);
        shareFl = findViewById(R.id.fl_share);
        secondFl = findViewById(R.id.fl_second);
        nameNormalTv = findViewById(R.id.tv_name_normal);
        nameFullscreenTv = findViewById(R.id.tv_name_fullscreen);
        playerFl = findViewById(R.id.fl_player);
        playIconIv = findViewById(R.id.iv_play_icon);
        currentTimeNormalTv = findViewById(R.id.tv_current_time_normal);
        currentTimeFullscreenTv = findViewById(R.id.tv_current_time_fullscreen);
        totalTimeNormalTv = findViewById(R.id.tv_total_time_normal);
        totalTimeFullscreenTv = findViewById(R.id.tv_total_time_fullscreen);
        progressNormalSeekBar = findViewById(R.id.seek_bar_progress_normal);
        progressFullscreenSeekBar = findViewById(R.id.seek_bar_progress_fullscreen);
        playNormalIv = findViewById(R.id.iv_play_normal);
        playFullscreenIv = findViewById(R.id.iv_play_fullscreen);
        filmEditFullscreenIv = findViewById(R.id.iv_film_edit_fullscreen);
        shareFullscreenIv = findViewById(R.id.iv_share_fullscreen);
        fullscreenToggleIv = findViewById(R.id.iv_fullscreen_toggle);
        fullscreenBackIv = findViewById(R.id.iv_back_fullscreen);
        fullScreenRl = findViewById(R.id.rl_full_screen);
        fullscreenPlayerFl = findViewById(R.id.fl_player_fullsrceen);
        normalPlayerFl = findViewById(R.id.fl_player_normal);
        mapViewNormalFl = findViewById(R.id.fl_map_view_normal);
        mapViewFullscreenFl = findViewById(R.id.fl_map_view_fullscreen);
        showMapIv = findViewById(R.id.show_map);
        changeDisplayIv = findViewById(R.id.iv_change_display);
    }

    /**
     * All of these views send their clicks to onClick, which dispatches on the view id.
     */
    private void setOnClickListener() {
        leftBtnTv.setOnClickListener(this);
        gpsFl.setOnClickListener(this);
        shareFl.setOnClickListener(this);
        shareFullscreenIv.setOnClickListener(this);
        secondFl.setOnClickListener(this);
        filmEditFullscreenIv.setOnClickListener(this);
        playIconIv.setOnClickListener(this);
        playNormalIv.setOnClickListener(this);
        playFullscreenIv.setOnClickListener(this);
        fullscreenToggleIv.setOnClickListener(this);
        fullscreenBackIv.setOnClickListener(this);
        showMapIv.setOnClickListener(this);
        changeDisplayIv.setOnClickListener(this);
    }

    /**
     * Returns this activity, so anonymous classes can pass an Activity context without writing
     * BaseVideoPlayActivity.this.
     */
    protected Activity getActivity() {
        return this;
    }
}
