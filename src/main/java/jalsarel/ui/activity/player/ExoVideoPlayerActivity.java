/*
 * Plays a video URL with Media3 ExoPlayer inside the base activity's player container, with IMA ad
 * loading for both client-side and server-side inserted ads. initPlayer adds a controller-less
 * PlayerView and calls initExoPlayer, which discards any old player and builds a new one whose
 * media source factory wires in both ad loaders. play then loads the URL after a delay. The
 * Player.Listener maps playback states onto the base class's flags (isPlay, isBuffering,
 * isPrepareFinish) and control icons, and starts a one-second timer that refreshes the time
 * display. releasePlayer keeps the server-side ad loader state so the next initExoPlayer can
 * restore it.
 */
package jalsarel.ui.activity.player;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.datasource.DataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.RenderersFactory;
import androidx.media3.exoplayer.ima.ImaAdsLoader;
import androidx.media3.exoplayer.ima.ImaServerSideAdInsertionMediaSource;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.ads.AdsLoader;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.exoplayer.util.EventLogger;
import androidx.media3.ui.PlayerView;

import com.sys.cardvr.R;

import java.util.Timer;
import java.util.TimerTask;

import util.video.PlayerUtil;

import videoedit.utils.ToastUtils;

public class ExoVideoPlayerActivity extends BaseVideoPlayActivity {

    /**
     * Builds the launch intent; the three extras are stored under the keys "url", "name" and
     * "fileFrom".
     */
    public static Intent initIntent(Context context, String url, String name, String fileFrom) {
        Intent intent = new Intent(context, ExoVideoPlayerActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("name", name);
        intent.putExtra("fileFrom", fileFrom);
        return intent;
    }

    /*********************************播放器**************************************/

    protected PlayerView playerView;

    /**
     * Null whenever no player is alive: before initExoPlayer and after releasePlayer. Methods that
     * may run in those windows check for null first.
     */
    protected ExoPlayer exoPlayer;

    /**
     * Set in initExoPlayer before the media source factory is built, because
     * createMediaSourceFactory reads it for both of its DefaultMediaSourceFactory instances.
     */
    private DataSource.Factory dataSourceFactory;

    /**
     * Created on first use and kept across player rebuilds; releasePlayer only detaches it, and it
     * is released only in onDestroy.
     */
    private AdsLoader clientSideAdsLoader;
    private ImaServerSideAdInsertionMediaSource.AdsLoader serverSideAdsLoader;
    /**
     * Returned by release() in releasePlayer and passed to the next server-side loader builder, so
     * ad state survives rebuilding the player.
     */
    private ImaServerSideAdInsertionMediaSource.AdsLoader.State serverSideAdsLoaderState;

    @Override
    protected void initPlayer() {
        playerView = new PlayerView(this);
        playerView.setUseController(false);
        // The player view fills playerFl and is attached before initExoPlayer, because the ad
        // loaders use it as their ad view container.
        playerFl.addView(playerView);

        initExoPlayer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopPlayStateChangeTimer();
        releaseClientSideAdsLoader();
    }

    /**
     * Any existing player is released first, so calling this again yields exactly one live player.
     * isPlay is reset so playToggle does a full play(0) until STATE_READY arrives.
     */
    private void initExoPlayer() {
        isPlay = false;
        releasePlayer();
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(this);
        dataSourceFactory = PlayerUtil.getDataSourceFactory(this);
        RenderersFactory renderersFactory = PlayerUtil.buildRenderersFactory(this, false);
        // createMediaSourceFactory runs inside this builder chain, before exoPlayer is assigned.
        // The server-side ads loader it creates is only bound to the player at the end of this
        // method.
        exoPlayer = new ExoPlayer.Builder(getActivity())
                .setRenderersFactory(renderersFactory)
                .setMediaSourceFactory(createMediaSourceFactory())
                .setTrackSelector(trackSelector)
                .build();
        // With playWhenReady true, prepare() alone is enough to start playback once the media is
        // buffered.
        exoPlayer.setPlayWhenReady(true);
        // Passing true lets ExoPlayer request and give up audio focus on its own.
        exoPlayer.setAudioAttributes(AudioAttributes.DEFAULT, /* handleAudioFocus= */ true);


        exoPlayer.addAnalyticsListener(new EventLogger("CustomEXOEventLogger"));

        exoPlayer.addListener(listener);
        playerView.setPlayer(exoPlayer);
        // Must come after createMediaSourceFactory has rebuilt serverSideAdsLoader, or this would
        // reach the loader of an earlier player.
        serverSideAdsLoader.setPlayer(exoPlayer);
    }

    /**
     * A fresh server-side loader is built on every call, seeded with any state saved by
     * releasePlayer. Items with client-side ad tags get their loader from getClientSideAdsLoader,
     * and server-side ad streams go to the IMA insertion factory.
     */
    private MediaSource.Factory createMediaSourceFactory() {
        // Create an ads loader that enables server side ad insertion.
        ImaServerSideAdInsertionMediaSource.AdsLoader.Builder serverSideAdLoaderBuilder =
                new ImaServerSideAdInsertionMediaSource.AdsLoader.Builder(this, playerView);
        if (serverSideAdsLoaderState != null) {
            serverSideAdLoaderBuilder.setAdsLoaderState(serverSideAdsLoaderState);
        }
        serverSideAdsLoader = serverSideAdLoaderBuilder.build();
        ImaServerSideAdInsertionMediaSource.Factory serverSideAdInsertionMediaSourceFactory =
                new ImaServerSideAdInsertionMediaSource.Factory(
                        serverSideAdsLoader, new DefaultMediaSourceFactory(dataSourceFactory));

        return new DefaultMediaSourceFactory(dataSourceFactory)
                .setAdsLoaderProvider(this::getClientSideAdsLoader)
                .setAdViewProvider(playerView)
                .setServerSideAdInsertionMediaSourceFactory(serverSideAdInsertionMediaSourceFactory);
    }

    /**
     * Called by the media source factory for each item with an ads configuration. The one loader
     * instance is re-pointed at whatever exoPlayer is current, so it keeps working after the
     * player is rebuilt.
     */
    private AdsLoader getClientSideAdsLoader(MediaItem.AdsConfiguration adsConfiguration) {
        if (clientSideAdsLoader == null) {
            clientSideAdsLoader = new ImaAdsLoader.Builder(this).build();
        }
        clientSideAdsLoader.setPlayer(exoPlayer);
        return clientSideAdsLoader;
    }

    private void releaseClientSideAdsLoader() {
        if (clientSideAdsLoader != null) {
            clientSideAdsLoader.release();
            clientSideAdsLoader = null;
            // The IMA views in the player's ad overlay are cleared so none stay on screen after
            // release.
            playerView.getAdViewGroup().removeAllViews();
        }
    }

    @Override
    protected void play(int delayTime) {
        // A player released earlier, for example by releasePlayer, is rebuilt on demand before
        // loading.
        if (exoPlayer == null) {
            initExoPlayer();
        }

        // delayTime is in milliseconds; a delay of 0 still defers loading to a later pass of the
        // main looper. Each call reloads url from the start.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                exoPlayer.setMediaItem(MediaItem.fromUri(url));
                exoPlayer.prepare();
                exoPlayer.play();

            }
        }, delayTime);

    }

    @Override
    protected void playToggle() {
        // Three outcomes: playing leads to pause; paused after STATE_READY (isPlay true) leads to
        // resume in place; never ready or ended (isPlay false) leads to a full reload via play(0).
        // After STATE_ENDED, a tap restarts the video.
        if (exoPlayer != null) {
            if (exoPlayer.isPlaying()) {
                exoPlayer.pause();
            } else {
                if (isPlay) {
                    exoPlayer.play();
                } else {
                    play(0);
                }
            }

        }
    }

    @Override
    protected void pausePlay(boolean byUser) {
        if (exoPlayer != null) {
            exoPlayer.pause();
        }
    }

    @Override
    protected void resumePlay(boolean byUser) {
        if (exoPlayer != null) {
            exoPlayer.play();
        }
    }

    @Override
    protected boolean isPlaying() {
        if (exoPlayer != null) {
            return exoPlayer.isPlaying();
        }
        return false;
    }

    @Override
    protected boolean isPlayerNull() {
        return exoPlayer == null;
    }

    @Override
    protected void refreshView() {

    }

    /**
     * No null check here, unlike getCurrentTime; callers need a live player.
     */
    @Override
    protected boolean isSeekable() {
        return exoPlayer.isCurrentMediaItemSeekable();
    }

    @Override
    protected void setTime(long ms) {
        // Position is in milliseconds.
        exoPlayer.seekTo(ms);
    }

    @Override
    protected long getCurrentTime() {
        if (exoPlayer == null) {
            return 0;
        }
        return exoPlayer.getCurrentPosition();
    }

    @Override
    protected long getTotalTime() {
        if (exoPlayer == null) {
            return 0;
        }
        // Until the duration is known, ExoPlayer returns C.TIME_UNSET rather than a positive
        // length.
        return exoPlayer.getDuration();
    }

    @Override
    protected void releasePlayer() {
        // The server-side loader must be released while its player still exists; its returned
        // state is saved for the next createMediaSourceFactory.
        if (exoPlayer != null) {
            if (serverSideAdsLoader != null) {
                serverSideAdsLoaderState = serverSideAdsLoader.release();
            }
            serverSideAdsLoader = null;
            exoPlayer.clearMediaItems();
            exoPlayer.release();
            exoPlayer = null;
        }
        // The client-side loader is only detached here and stays reusable; when none exists, the
        // ad overlay is cleared directly instead.
        if (clientSideAdsLoader != null) {
            clientSideAdsLoader.setPlayer(null);
        } else {
            playerView.getAdViewGroup().removeAllViews();
        }
    }

    /**
     * True from STATE_READY until STATE_ENDED or the next initExoPlayer; playToggle uses it to
     * choose between resume and reload.
     */
    protected boolean isPlay = false;

    /**
     * Callbacks arrive on the player's application thread, here the main thread, so they update
     * views directly.
     */
    private Player.Listener listener = new Player.Listener() {
        @Override
        public void onPlaybackStateChanged(@Player.State int playbackState) {
            switch (playbackState) {
                //playbackState 为 2, 代表正在加载
                case Player.STATE_BUFFERING:
                    // The buffering toast shows only on the change from not buffering to
                    // buffering, and only for device-sourced files, so repeated buffering events
                    // do not repeat it.
                    if (!isBuffering && "FILE_FROM_DEVICE".equalsIgnoreCase(fileFrom)) {
                        ToastUtils.showToast(getActivity(), R.string.video_play_buffer_hit);
                    }
                    isBuffering = true;
                    loadingProgressBar.setVisibility(View.VISIBLE);
                    playIconIv.setVisibility(View.VISIBLE);
                    playNormalIv.setSelected(false);
                    playFullscreenIv.setSelected(false);
                    break;
                case Player.STATE_READY:
                    isPlay = true;
                    // Only the first STATE_READY after preparing or ending schedules this task. It
                    // restores volume 1 and clears the orientation-change flags 600 ms later;
                    // icons are refreshed then only if neither buffering nor GPS loading is
                    // active.
                    if (!isPrepareFinish) {
                        isPrepareFinish = true;
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (exoPlayer != null) {
                                    exoPlayer.setVolume(1);
                                }
                                isChangeOrientation = false;
                                changeFinish = true;
                                if (!isBuffering && !isLoadingGPSInfo) {
                                    loadingProgressBar.setVisibility(View.GONE);
                                    playIconIv.setVisibility(isPlaying() ? View.GONE : View.VISIBLE);
                                    playNormalIv.setSelected(isPlaying());
                                    playFullscreenIv.setSelected(isPlaying());
                                }
                            }
                        }, 600);
                    }
                    isBuffering = false;
                    seekToLastProgress();
                    // The spinner is hidden now only when no GPS load or orientation change is
                    // pending; otherwise the delayed task above or other code hides it.
                    if (!isLoadingGPSInfo && !isChangeOrientation && changeFinish) {
                        loadingProgressBar.setVisibility(View.GONE);
                    }
                    // While GPS info is loading, a ready player is paused at once, so playback
                    // waits for that data.
                    if (isLoadingGPSInfo) {
                        pausePlay(false);
                    } else {
                        playIconIv.setVisibility(View.GONE);
                        playNormalIv.setSelected(true);
                        playFullscreenIv.setSelected(true);
                        if (timer == null) {
                            startTimer();
                        }
                    }
                    putSystemUiFlag(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
                    // Runs on every STATE_READY; the start method cancels any previous timer, so
                    // only one stays active.
                    startPlayStateChangeTimer();
                    break;
                case Player.STATE_ENDED:
                    isPlay = false;
                    // Clearing isPrepareFinish means the next STATE_READY schedules the delayed
                    // setup again; clearing isPlay makes playToggle reload.
                    isPrepareFinish = false;
                    stopPlayStateChangeTimer();
                    playIconIv.setVisibility(View.VISIBLE);
                    playNormalIv.setSelected(false);
                    playFullscreenIv.setSelected(false);
                    isPrepareFinish = false;
                    isBeginToPlay = false;
                    stopTimer();
                    refreshMap(true);
                    putTimeContent(true);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
            // Fires for both pause and resume. Only the resume branch re-applies the saved
            // progress and system UI flags.
            if (isPlaying) {
                seekToLastProgress();
                putSystemUiFlag(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
            } else {
                playIconIv.setVisibility(View.VISIBLE);
                playNormalIv.setSelected(false);
                playFullscreenIv.setSelected(false);
            }
        }

        @Override
        public void onPlayWhenReadyChanged(boolean playWhenReady, @Player.PlayWhenReadyChangeReason int reason) {

        }

        @Override
        public void onPlayerError(PlaybackException error) {
            Log.e("EXO", "play error  :   " + error.getErrorCodeName());
            ToastUtils.showToast(getActivity(), "Play error");
            // Only the spinner is hidden; isPlay and the timers are left as they were.
            loadingProgressBar.setVisibility(View.GONE);
        }

    };

    /**
     * java.util.Timer runs its task on a background thread; it is null when stopped.
     */
    private Timer playStateChangeTimer;

    /**
     * Fires immediately and then every 1000 ms. Each tick posts putTimeContent(false) to the main
     * looper, because the view update cannot run on the timer thread.
     */
    private void startPlayStateChangeTimer() {
        stopPlayStateChangeTimer();
        playStateChangeTimer = new Timer();
        playStateChangeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        putTimeContent(false);
                    }
                });

            }
        }, 0, 1000);
    }

    /**
     * cancel() discards the Timer, so a new one is created on the next start.
     */
    private void stopPlayStateChangeTimer() {
        if (playStateChangeTimer != null) {
            playStateChangeTimer.cancel();
            playStateChangeTimer = null;
        }
    }
}
