/*
 * The camera's live view: plays the stream url it is given in a VideoViewer. An 88-series camera
 * is opened with an empty url; its stream is the camera's first RTSP stream.
 */
package jalsarel.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import tw.com.a_i_t.IPCamViewer.CameraCommand;
import vlcplay.vlcandroiddemo.VideoViewer;

public class PreviewActivity extends Activity {

    private VideoViewer mVideoView;

    public static Intent initIntent(Context context, String url, String winsys) {
        Intent intent = new Intent(context, PreviewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("winsys", winsys);
        return intent;
    }

    /**
     * The url to play: the given one, or for an empty one the camera's first RTSP stream.
     */
    public String getStreamUrl() {
        String url = getIntent().getStringExtra("url");
        if (url == null || url.isEmpty())
            url = "rtsp://" + CameraCommand.getCameraIp() + "/liveRTSP/av1";
        return url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mVideoView = new VideoViewer(this);
        mVideoView.setHandler(new Handler(Looper.getMainLooper()));
        setContentView(mVideoView);
        mVideoView.createPlayer(getStreamUrl(), true, true, 300, true, false);
    }

    @Override
    protected void onDestroy() {
        mVideoView.releasePlayer();
        super.onDestroy();
    }
}
