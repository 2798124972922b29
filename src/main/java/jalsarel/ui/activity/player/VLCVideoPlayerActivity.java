/*
 * Plays a video with a VideoViewer in the base activity's player container, offering the same
 * control surface as the ExoPlayer version. VideoViewer reports playback events by sending
 * Messages to mCameraStatusHandler, with the event code in arg1. The handler maps each code onto
 * the base class's flags, icons and timers. Except for the time getters and releasePlayer, methods
 * use mVideoView without a null check, so initPlayer must run first. Whether a player exists is
 * judged by VideoViewer.getMediaPlayer() being non-null.
 */
package jalsarel.ui.activity.player;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.sys.cardvr.R;

import videoedit.utils.ToastUtils;

import vlcplay.vlcandroiddemo.VideoViewer;

public class VLCVideoPlayerActivity extends BaseVideoPlayActivity {

    /**
     * Builds the launch intent; the three extras are stored under the keys "url", "name" and
     * "fileFrom".
     */
    public static Intent initIntent(Context context, String url, String name, String fileFrom) {
        Intent intent = new Intent(context, VLCVideoPlayerActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("name", name);
        intent.putExtra("fileFrom", fileFrom);
        return intent;
    }

    /*********************************播放器**************************************/

    protected VideoViewer mVideoView;

    @Override
    protected void initPlayer() {
        mVideoView = new VideoViewer(getActivity());
        playerFl.addView(mVideoView);
        // The handler must be registered here, since every playback event reaches this activity
        // only through it.
        mVideoView.setHandler(mCameraStatusHandler);
    }

    @Override
    protected void playToggle() {
        // Playing leads to pause. With no media player yet, the player is created via play(0);
        // otherwise the existing player resumes.
        if (mVideoView.isPlaying()) {
            mVideoView.pausePlay(false);
        } else if (mVideoView.getMediaPlayer() == null) {
            play(0);
        } else {
            mVideoView.resumePlay(false);
        }
    }

    @Override
    protected void play(int delayTime) {
        // delayTime is in milliseconds. Device-sourced files pass true and 1000 to createPlayer,
        // other sources pass false and 350. isBeginToPlay is cleared once the call returns.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                mVideoView.createPlayer(url, false, "FILE_FROM_DEVICE".equals(fileFrom), "FILE_FROM_DEVICE".equals(fileFrom) ? 1000 : 350, true, false);
                isBeginToPlay = false;
            }
        }, delayTime);

    }

    @Override
    protected void pausePlay(boolean byUser) {
        mVideoView.pausePlay(byUser);
    }

    @Override
    protected void resumePlay(boolean byUser) {
        mVideoView.resumePlay(byUser);
    }

    @Override
    protected boolean isPlaying() {
        return mVideoView.isPlaying();
    }

    @Override
    protected boolean isPlayerNull() {
        return mVideoView.getMediaPlayer() == null;
    }

    @Override
    protected void refreshView() {
        mVideoView.refreshView();
    }

    @Override
    protected boolean isSeekable() {
        // Dereferences the media player directly, so it is only valid after play has created one.
        return mVideoView.getMediaPlayer().isSeekable();
    }

    @Override
    protected void setTime(long ms) {
        mVideoView.getMediaPlayer().setTime(ms);
    }

    @Override
    protected long getCurrentTime() {
        if (mVideoView == null) {
            return 0;
        }
        return mVideoView.getCurrentTime();
    }

    @Override
    protected long getTotalTime() {
        if (mVideoView == null) {
            return 0;
        }
        return mVideoView.getTotalTime();
    }

    @Override
    protected void releasePlayer() {
        if (mVideoView != null) {
            mVideoView.releasePlayer();
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, normally
     * the main thread, so the cases below touch views directly.
     */
    public Handler mCameraStatusHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // msg.arg1 carries the player event code sent by VideoViewer
            switch (msg.arg1) {
                case 1002:
                    // Runs only until isPrepareFinish is set. In portrait it also sets
                    // normalPlayerFl's height and normalVideoHeight to the viewer's layoutH.
                    if (!isPrepareFinish) {
                        isPrepareFinish = true;
                        putSystemUiFlag(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                            normalVideoHeight = mVideoView.layoutH;
                            ViewGroup.LayoutParams lp = normalPlayerFl.getLayoutParams();
                            lp.height = mVideoView.layoutH;
                            normalPlayerFl.setLayoutParams(lp);
                        }

                    }
                    break;
                // Re-applied on every arrival of this code, unlike the guarded setup above.
                case 1003:
                    seekToLastProgress();
                    putSystemUiFlag(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
                    break;
                case 1006:
                    // Toast only on the change into buffering and only for device files, as in the
                    // ExoPlayer listener.
                    if (!isBuffering && "FILE_FROM_DEVICE".equalsIgnoreCase(fileFrom)) {
                        ToastUtils.showToast(getActivity(), R.string.video_play_buffer_hit);
                    }
                    isBuffering = true;
                    loadingProgressBar.setVisibility(View.VISIBLE);
                    playIconIv.setVisibility(View.VISIBLE);
                    playNormalIv.setSelected(false);
                    playFullscreenIv.setSelected(false);
                    break;
                case 1007:
                    if (!isPrepareFinish) {
                        isPrepareFinish = true;
                    }
                    // Unlike the ExoPlayer version, this 600 ms deferred refresh is scheduled
                    // every time the code arrives, not only on the first ready event.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isChangeOrientation = false;
                            changeFinish = true;
                            if (!isBuffering && !isLoadingGPSInfo) {
                                loadingProgressBar.setVisibility(View.GONE);
                                playIconIv.setVisibility(mVideoView.isPlaying() ? View.GONE : View.VISIBLE);
                                playNormalIv.setSelected(mVideoView.isPlaying());
                                playFullscreenIv.setSelected(mVideoView.isPlaying());
                            }
                        }
                    }, 600);
                    break;
                case 1008:
                    isBuffering = false;
                    seekToLastProgress();
                    if (!isLoadingGPSInfo && !isChangeOrientation && changeFinish) {
                        loadingProgressBar.setVisibility(View.GONE);
                    }
                    // While GPS info is loading, playback is paused through the viewer rather than
                    // shown as playing.
                    if (isLoadingGPSInfo) {
                        mVideoView.pausePlay(false);
                    } else {
                        playIconIv.setVisibility(View.GONE);
                        playNormalIv.setSelected(true);
                        playFullscreenIv.setSelected(true);
                        if (timer == null) {
                            startTimer();
                        }
                    }
                    putSystemUiFlag(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
                    break;
                case 1001:
                    playIconIv.setVisibility(View.VISIBLE);
                    playNormalIv.setSelected(false);
                    playFullscreenIv.setSelected(false);
                    // Clearing isPrepareFinish lets the one-time setup in the 1002 case run again
                    // for the next playback.
                    isPrepareFinish = false;
                    isBeginToPlay = false;
                    stopTimer();
                    refreshMap(true);
                    putTimeContent(true);
                    break;
                case 1005:
                    playIconIv.setVisibility(View.VISIBLE);
                    playNormalIv.setSelected(false);
                    playFullscreenIv.setSelected(false);
                    break;
                // The time display is refreshed from the viewer's own events here, with no
                // separate timer as in the ExoPlayer version.
                case 1004:
                    putTimeContent(false);
                    break;
                default:
                    break;
            }
        }
    };
}
