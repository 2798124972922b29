/*
 * Runs VideoCutActivity on a one-byte local file whose length and track are faked through
 * Robolectric shadows. The retriever reports 10000 ms, and the extractor gives one 16x16 AVC track
 * with four sample bytes. Children of the root layout are used by index: two seek bars set the
 * range, and child 3 saves. An empty range must give the range-error toast. A range of 2000 to
 * 6000 must be written as a new CUT_ file in the app directory, published through
 * LocalFileLiveData, and must close the screen.
 */
package videoedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.view.ViewGroup;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

import jalsarel.ui.MainActivity;
import util.data.LocalFileLiveData;

@RunWith(RobolectricTestRunner.class)
public class VideoCutTest {

    @Test
    public void savesChosenPartAsNewLocalFileAndRefusesEmptyRange() throws Exception {
        File video = new File(MainActivity.getAppDir(), "V.mp4");
        Files.write(video.toPath(), new byte[]{0});
        // METADATA_KEY_DURATION is read as milliseconds, so the clip lasts ten seconds.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.getPath()),
                MediaFormat.createVideoFormat("video/avc", 16, 16), new byte[]{1, 2, 3, 4});
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoCutActivity.class)
                .putExtra("VideoType", "Local").putExtra("VideoUrl", video.getPath());
        VideoCutActivity activity = Robolectric.buildActivity(VideoCutActivity.class, intent).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);

        ((SeekBar) root.getChildAt(2)).setProgress(0);
        root.getChildAt(3).performClick();
        assertEquals(activity.getString(com.sys.cardvr.R.string.cut_range_error), ShadowToast.getTextOfLatestToast());

        ((SeekBar) root.getChildAt(1)).setProgress(2000);
        ((SeekBar) root.getChildAt(2)).setProgress(6000);
        root.getChildAt(3).performClick();
        // Idling runs posted work, so the saved path is published before it is read.
        ShadowLooper.idleMainLooper();
        String saved = LocalFileLiveData.getInstance().getValue();
        // The saved path is checked only by its prefix, the app directory followed by /CUT_.
        assertTrue(saved.startsWith(MainActivity.getAppDir().getPath() + "/CUT_"));
        assertTrue(new File(saved).exists());
        assertTrue(activity.isFinishing());
    }
}
