/*
 * The video editor: for the local video in extra "VideoUrl" ("VideoType" "Local"), two sliders
 * choose the start and end, and save copies that part into a new file in the app folder, which
 * then shows in Local files. The copy is done on the compressed samples, so no re-encoding.
 */
package videoedit;

import android.app.Activity;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sys.cardvr.R;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

import jalsarel.ui.MainActivity;
import util.data.LocalFileLiveData;
import videoedit.utils.ToastUtils;
import vlcplay.util.SystemUtil;

/**
 * Lays out its views in code, top to bottom: range label, start slider, end slider, save button.
 * Both sliders count milliseconds, so a slider's progress is a position in the video.
 */
public class VideoCutActivity extends Activity {

    private String mVideoUrl;
    /**
     * Comes from readDuration and is 0 when the length can't be read. Both slider maxima are then
     * 0, so save always refuses the range.
     */
    private long mDurationMs;
    private SeekBar mStartBar;
    private SeekBar mEndBar;
    private TextView mRangeTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mVideoUrl = getIntent().getStringExtra("VideoUrl");
        mDurationMs = readDuration(mVideoUrl);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mRangeTv = new TextView(this);
        mStartBar = new SeekBar(this);
        mEndBar = new SeekBar(this);
        // For example, a 90 s clip gives sliders that run from 0 to 90000.
        mStartBar.setMax((int) mDurationMs);
        mEndBar.setMax((int) mDurationMs);
        // The end slider starts at the far right, so the first range covers the whole video.
        mEndBar.setProgress((int) mDurationMs);
        // One listener serves both sliders, and any change refreshes the label.
        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                showRange();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        mStartBar.setOnSeekBarChangeListener(listener);
        mEndBar.setOnSeekBarChangeListener(listener);
        Button saveBtn = new Button(this);
        saveBtn.setText(R.string.save);
        saveBtn.setOnClickListener(v -> save());
        root.addView(mRangeTv);
        root.addView(mStartBar);
        root.addView(mEndBar);
        root.addView(saveBtn);
        setContentView(root);
        // Fills the label once, because the end slider was moved to its max before any listener
        // was set.
        showRange();
    }

    private void showRange() {
        // For example, start 65000 and end 3725000 show "01:05 - 1:02:05".
        mRangeTv.setText(SystemUtil.getMediaTime(mStartBar.getProgress()) + " - "
                + SystemUtil.getMediaTime(mEndBar.getProgress()));
    }

    /**
     * Returns the metadata length in ms. It returns 0 when the key is absent or the retriever
     * throws, as it does for a path it cannot open. release is declared to throw IOException,
     * which is ignored because the result is already decided.
     */
    private static long readDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (IOException ignored) {
            }
        }
    }

    private void save() {
        long startMs = mStartBar.getProgress();
        long endMs = mEndBar.getProgress();
        // An equal or reversed pair is refused, so cut only ever gets an endUs greater than its
        // startUs.
        if (endMs <= startMs) {
            ToastUtils.showToast(this, getString(R.string.cut_range_error));
            return;
        }
        String name = new File(mVideoUrl).getName();
        // For /x/FILE001.MOV the output is CUT_<current ms>_FILE001.mp4, and a name with no dot is
        // kept whole. The time stamp keeps repeated cuts of one video apart.
        File out = new File(MainActivity.getAppDir(), "CUT_" + System.currentTimeMillis() + "_"
                + name.substring(0, name.lastIndexOf('.') < 0 ? name.length() : name.lastIndexOf('.')) + ".mp4");
        try {
            // The sliders give ms and MediaExtractor works in microseconds, hence the factor 1000.
            cut(mVideoUrl, out.getPath(), startMs * 1000, endMs * 1000);
            // postValue hands the new path to LocalFileLiveData's observers on the main thread.
            LocalFileLiveData.getInstance().postValue(out.getPath());
            ToastUtils.showToast(this, getString(R.string.cut_saved));
            finish();
        } catch (IOException | RuntimeException e) {
            // Removes any partial output, so a failed cut leaves no broken file in the app folder.
            out.delete();
            ToastUtils.showToast(this, e.getMessage());
        }
    }

    /**
     * Copies the samples of every audio and video track from startUs to endUs into an MP4.
     */
    static void cut(String src, String dst, long startUs, long endUs) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(src);
        MediaMuxer muxer = new MediaMuxer(dst, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        int trackCount = extractor.getTrackCount();
        // Maps an extractor track index to its muxer track. Tracks that are neither audio nor
        // video keep -1, but they are never selected, so the copy loop never reads those entries.
        int[] muxerTracks = new int[trackCount];
        // Starts at 1 MiB and grows to the largest KEY_MAX_INPUT_SIZE of a copied track, so a
        // sample up to that declared size fits.
        int bufferSize = 1024 * 1024;
        for (int i = 0; i < trackCount; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            muxerTracks[i] = -1;
            if (mime != null && (mime.startsWith("video/") || mime.startsWith("audio/"))) {
                extractor.selectTrack(i);
                muxerTracks[i] = muxer.addTrack(format);
                if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE))
                    bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
            }
        }
        // Every addTrack call has to come before start.
        muxer.start();
        // Begins at the sync sample at or before startUs, so the copy opens on a frame that
        // decodes on its own.
        extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // Stops at the end of the data, where readSampleData returns -1, or at the first sample of
        // any track stamped after endUs.
        while (true) {
            info.size = extractor.readSampleData(buffer, 0);
            long time = extractor.getSampleTime();
            if (info.size < 0 || time > endUs)
                break;
            info.offset = 0;
            // Shifts times so the cut starts at 0: with startUs 5000000, a sample at 7500000 lands
            // at 2500000. Samples between the earlier sync point and startUs would come out
            // negative and are clamped to 0.
            info.presentationTimeUs = Math.max(0, time - startUs);
            // The extractor's sync flag is carried over as BUFFER_FLAG_KEY_FRAME so the muxer
            // marks the key frames.
            info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                    ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
            // Only selected tracks yield samples, so this index always points at a track added
            // above.
            muxer.writeSampleData(muxerTracks[extractor.getSampleTrackIndex()], buffer, info);
            extractor.advance();
        }
        // stop completes the MP4; the file is not finished before this call.
        muxer.stop();
        muxer.release();
        extractor.release();
    }
}
