/*
 * Opens local files in the Exo and VLC players and checks how a GPS track reaches the map. play
 * stores the map choice in the default preferences, writes the file with the given content, and
 * builds the player's intent. The tests cover WZMap in the Exo player for .mp4 and the Google map
 * in the VLC player for .MOV. They also cover a player closed while it is still reading its track,
 * and a file with no track.
 */
package jalsarel.ui.activity.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;
import com.sys.cardvr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import jalsarel.ui.CameraTestBase;
import jalsarel.ui.MainActivity;
import videoedit.VideoCutActivity;
import vlcplay.util.mediacodec.MediaCodecThread;

@RunWith(RobolectricTestRunner.class)
public class PlayerMapTest {

    /**
     * Holds two RMC fixes in degrees and minutes. 3954.4800,N is 39 + 54.48/60 = 39.908, and
     * 11623.8200,E is 116 + 23.82/60 = 116.397, the same point that RulesTest shifts to about
     * 39.9094, 116.4032.
     */
    private static final String TRACK = "$GPRMC,1,A,3954.4800,N,11623.8200,E\n$GPRMC,2,A,3954.5000,N,11623.8500,E\n";

    private static Intent play(Class<?> player, String name, String content, String map) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The package name plus _preferences is the file that PreferenceManager's default
        // preferences use, so the player finds map_choice there.
        app.getSharedPreferences(app.getPackageName() + "_preferences", Context.MODE_PRIVATE)
                .edit().putString("map_choice", map).commit();
        File file = new File(MainActivity.getAppDir(), name);
        Files.write(file.toPath(), content.getBytes());
        // Both players take the same arguments, with FILE_FROM_LOCAL marking the file's source.
        return player == ExoVideoPlayerActivity.class
                ? ExoVideoPlayerActivity.initIntent(app, file.getPath(), name, "FILE_FROM_LOCAL")
                : VLCVideoPlayerActivity.initIntent(app, file.getPath(), name, "FILE_FROM_LOCAL");
    }

    /** The marker is drawn 300 ms after the track, so the clock has to move. */
    private static boolean advanceClock() {
        // Each call moves the clock 50 ms, so waitFor needs about six rounds to pass the 300 ms
        // delay. Returning true lets the call sit at the head of an && chain.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        return true;
    }

    @Test
    public void mp4TrackGoesToWzMapWithMarker() throws Exception {
        ExoVideoPlayerActivity activity = Robolectric.buildActivity(ExoVideoPlayerActivity.class,
                play(ExoVideoPlayerActivity.class, "A.mp4", TRACK, "WZMap")).setup().get();
        CameraTestBase.waitFor(() -> advanceClock()
                && activity.wzMap.getMapboxMap() != null
                && activity.wzMap.getMapboxMap().getAnnotations().size() == 2);
        // The camera target is compared with the shifted latitude within 0.0005, so the map must
        // show converted coordinates.
        assertEquals(39.9094, activity.wzMap.getMapboxMap().getCameraPosition().target.getLatitude(), 0.0005);
    }

    @Test
    public void movTrackGoesToGoogleMapInVlcPlayer() throws Exception {
        VLCVideoPlayerActivity activity = Robolectric.buildActivity(VLCVideoPlayerActivity.class,
                play(VLCVideoPlayerActivity.class, "B.MOV", TRACK, "googleMap")).setup().get();
        CameraTestBase.waitFor(() -> advanceClock()
                && activity.mGoogleMap != null && activity.mGoogleMap.shapes.size() == 2);
        // The polyline must come first and the marker second, the order that the delay gives.
        assertTrue(activity.mGoogleMap.shapes.get(0) instanceof PolylineOptions);
        assertTrue(activity.mGoogleMap.shapes.get(1) instanceof Marker);
    }

    @Test
    public void playerLeftBeforeItsTrackIsReadStartsNoTimer() throws Exception {
        File video = new File(MainActivity.getAppDir(), "D.MOV");
        // a pipe holds the track back until the test writes it
        assertEquals(0, new ProcessBuilder("mkfifo", video.getPath()).start().waitFor());
        ActivityController<VLCVideoPlayerActivity> controller = Robolectric.buildActivity(VLCVideoPlayerActivity.class,
                VLCVideoPlayerActivity.initIntent(RuntimeEnvironment.getApplication(), video.getPath(), "D.MOV", "FILE_FROM_LOCAL")).setup();
        VLCVideoPlayerActivity activity = controller.get();
        // Waits until the player has started reading, so that destroying it happens in the middle
        // of the read.
        CameraTestBase.waitFor(() -> activity.isLoadingGPSInfo);
        controller.pause().stop().destroy();
        // Writing TRACK into the pipe releases the blocked reader only after the activity is
        // destroyed.
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(TRACK.getBytes());
        }
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread instanceof MediaCodecThread) thread.join(5000);
        ShadowLooper.idleMainLooper();
        // A destroyed player must not have created its map timer.
        assertNull(activity.timer);
    }

    @Test
    public void videoWithoutTrackShowsEmptyHintAndOpensEditor() throws Exception {
        ExoVideoPlayerActivity activity = Robolectric.buildActivity(ExoVideoPlayerActivity.class,
                play(ExoVideoPlayerActivity.class, "C.mp4", "no gps", "WZMap")).setup().get();
        // The content "no gps" has no fix, so loading ends without a track.
        CameraTestBase.waitFor(() -> !activity.isLoadingGPSInfo && activity.wzMap.getMapboxMap() != null);
        activity.findViewById(R.id.fl_second).performClick();
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoCutActivity.class.getName(), editor.getComponent().getClassName());
        // A file from the app directory reaches the editor with VideoType set to Local.
        assertEquals("Local", editor.getStringExtra("VideoType"));
        // With no track, the normal map frame stays hidden and show_map only shows the empty-track
        // hint.
        assertEquals(View.GONE, activity.findViewById(R.id.fl_map_view_normal).getVisibility());
        activity.findViewById(R.id.show_map).performClick();
        assertEquals(activity.getString(R.string.gps_info_empty_hint), ShadowToast.getTextOfLatestToast());
    }
}
