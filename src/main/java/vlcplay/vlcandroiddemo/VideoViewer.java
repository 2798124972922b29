/*
 * A view that plays a url with libVLC on a SurfaceView and posts the player's events to the
 * handler set with setHandler as Messages whose arg1 is the event code:
 * 1001 end reached, 1002 video output ready (layoutH holds the height that fits the width),
 * 1003 seekable, 1004 time changed, 1005 paused, 1006 buffering, 1007 playing, 1008 buffered.
 */
package vlcplay.vlcandroiddemo;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

import java.util.ArrayList;

public class VideoViewer extends FrameLayout implements MediaPlayer.EventListener {

    public int layoutH;
    private final SurfaceView mSurfaceView;
    private Handler mHandler;
    private LibVLC mLibVLC;
    private MediaPlayer mMediaPlayer;

    public VideoViewer(Context context) {
        super(context);
        mSurfaceView = new SurfaceView(context);
        addView(mSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    /**
     * Plays url. isLive keeps no seek position; isRemote sets networkCaching ms of caching;
     * hardware turns on the hardware decoder; loop repeats the media.
     */
    public void createPlayer(String url, boolean isLive, boolean isRemote, int networkCaching,
                             boolean hardware, boolean loop) {
        releasePlayer();
        try {
            // LibVLC ends the process when its native library is missing, so it is tried first
            System.loadLibrary("vlcjni");
            ArrayList<String> options = new ArrayList<>();
            options.add("--no-drop-late-frames");
            options.add("--no-skip-frames");
            options.add(isLive ? "--rtsp-tcp" : "--no-stats");
            mLibVLC = new LibVLC(getContext(), options);
            mMediaPlayer = new MediaPlayer(mLibVLC);
        } catch (Throwable e) {
            // the native player could not load; no player exists then
            Log.e("VideoViewer", "libVLC unavailable: " + e);
            mLibVLC = null;
            mMediaPlayer = null;
            return;
        }
        mMediaPlayer.setEventListener(this);
        mMediaPlayer.getVLCVout().setVideoView(mSurfaceView);
        mMediaPlayer.getVLCVout().attachViews();
        Media media = url.contains("://") ? new Media(mLibVLC, Uri.parse(url)) : new Media(mLibVLC, url);
        media.setHWDecoderEnabled(hardware, false);
        if (isRemote)
            media.addOption(":network-caching=" + networkCaching);
        if (loop)
            media.addOption(":input-repeat=65535");
        mMediaPlayer.setMedia(media);
        media.release();
        mMediaPlayer.play();
    }

    @Override
    public void onEvent(MediaPlayer.Event event) {
        switch (event.type) {
            case MediaPlayer.Event.EndReached: post(1001); break;
            case MediaPlayer.Event.Vout:
                layoutH = getWidth() * 9 / 16;
                refreshView();
                post(1002);
                break;
            case MediaPlayer.Event.SeekableChanged: post(1003); break;
            case MediaPlayer.Event.TimeChanged: post(1004); break;
            case MediaPlayer.Event.Paused: post(1005); break;
            case MediaPlayer.Event.Buffering: post(event.getBuffering() < 100f ? 1006 : 1008); break;
            case MediaPlayer.Event.Playing: post(1007); break;
            default: break;
        }
    }

    private void post(int code) {
        if (mHandler != null) {
            Message message = mHandler.obtainMessage();
            message.arg1 = code;
            mHandler.sendMessage(message);
        }
    }

    public MediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }

    public boolean isPlaying() {
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    public void pausePlay(boolean byUser) {
        if (mMediaPlayer != null)
            mMediaPlayer.pause();
    }

    public void resumePlay(boolean byUser) {
        if (mMediaPlayer != null)
            mMediaPlayer.play();
    }

    /**
     * Fits the video output to the view's current size.
     */
    public void refreshView() {
        if (mMediaPlayer != null && getWidth() > 0)
            mMediaPlayer.getVLCVout().setWindowSize(getWidth(), getHeight());
    }

    public long getCurrentTime() {
        return mMediaPlayer == null ? 0 : mMediaPlayer.getTime();
    }

    public long getTotalTime() {
        return mMediaPlayer == null ? 0 : mMediaPlayer.getLength();
    }

    public void releasePlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.getVLCVout().detachViews();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (mLibVLC != null) {
            mLibVLC.release();
            mLibVLC = null;
        }
    }
}
