package jalsarel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.sys.cardvr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import jalsarel.ui.activity.DeviceFileListActivity;
import jalsarel.ui.fragment.DeviceFileFolderFragment;
import jalsarel.ui.fragment.FileBrowserFragment;

@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest extends CameraTestBase {

    /**
     * Polls because the start may follow a background reply. getNextStartedActivity removes the
     * intent it returns, so updateAndGet keeps the first non-null one instead of polling it away.
     */
    private Intent nextStarted(android.app.Activity activity) throws InterruptedException {
        AtomicReference<Intent> intent = new AtomicReference<>();
        waitFor(() -> intent.updateAndGet(i -> i != null ? i : shadowOf(activity).getNextStartedActivity()) != null);
        return intent.get();
    }

    @Test
    public void connectOpensWifiSettingsWithoutCameraThenPreviewWithStream() throws Exception {
        org.robolectric.android.controller.ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        tap(activity.findViewById(R.id.device_connect));
        // With no camera up, the connect button sends the user to the system Wi-Fi settings.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        startCamera("8328");
        // Pausing and resuming lets the activity run its resume work again now that the camera
        // answers.
        controller.pause().resume();
        waitFor(() -> camera.timeSetting != null && ((android.widget.Button) activity.findViewById(R.id.device_connect))
                .getText().toString().equals(activity.getString(R.string.enter_recorder)));
        tap(activity.findViewById(R.id.device_connect));
        Intent preview = nextStarted(activity);
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("rtsp://127.0.0.1/liveRTSP/av1", preview.getStringExtra("url"));
    }

    @Test
    public void previewOf88SeriesPlaysCameraStream() throws Exception {
        startCamera("8828");
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class,
                PreviewActivity.initIntent(org.robolectric.RuntimeEnvironment.getApplication(), "", "8828")).setup().get();
        // An 88-series camera gets the same stream url.
        assertEquals("rtsp://127.0.0.1/liveRTSP/av1", preview.getStreamUrl());
    }

    @Test
    public void gpsDownloadFetchesEveryNmea() throws Exception {
        startCamera("8328");
        cameraFile("Normal/MOV/FILE001.MOV", "video1");
        cameraFile("Normal/MOV/FILE002.MOV", "video2");
        cameraFile("Normal/REC/FILE001.NMEA", "$GPRMC,1");
        cameraFile("Normal/REC/FILE002.NMEA", "$GPRMC,2");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(activity.findViewById(R.id.device_download));
        File dir = MainActivity.getAppDir();
        // Each log is eight bytes ("$GPRMC,1"), so a length of 8 means a whole file has arrived.
        waitFor(() -> new File(dir, "FILE002.NMEA").length() == 8);
        assertEquals(8, new File(dir, "FILE001.NMEA").length());
    }

    private static android.app.AlertDialog shownPrompt() throws InterruptedException {
        // A ProgressDialog is also an AlertDialog, so it is skipped to reach the question dialog.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void gpsDownloadClosesItsProgressAndAsksBeforeReplacingALog() throws Exception {
        startCamera("8328");
        // In the first run only a photo is on the camera, and the progress dialog must still
        // close.
        cameraFile("Normal/MOV/FILE001.JPG", "photo");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(activity.findViewById(R.id.device_download));
        android.app.Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());

        cameraFile("Normal/MOV/FILE001.MOV", "video1");
        cameraFile("Normal/MOV/FILE002.MOV", "video2");
        File log = new File(MainActivity.getAppDir(), "FILE001.NMEA");
        // A local FILE001.NMEA that already holds "old" makes the second download ask before
        // replacing it.
        java.nio.file.Files.write(log.toPath(), "old".getBytes());
        tap(activity.findViewById(R.id.device_download));
        android.app.Dialog overall = ShadowDialog.getLatestDialog();
        android.app.AlertDialog prompt = shownPrompt();
        assertEquals("FILE001.NMEA", shadowOf(prompt).getTitle().toString());
        // While the prompt is open, the old log is untouched and still 3 bytes long.
        assertEquals(3, log.length());
        // Declining the replacement must also close the overall progress dialog.
        prompt.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(overall.isShowing());
    }

    @Test
    public void leavingBeforeTheStatusReplyDoesNotCrash() throws Exception {
        startCamera("8828");
        org.robolectric.android.controller.ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        waitFor(() -> camera.timeSetting != null && ((android.widget.Button) activity.findViewById(R.id.device_connect))
                .getText().toString().equals(activity.getString(R.string.enter_recorder)));
        tap(activity.findViewById(R.id.device_connect));
        controller.pause().stop().destroy(); // the status reply comes to a fragment whose screen is gone
        // Gives the reply about half a second to arrive and be handled. The test passes as long as
        // nothing throws.
        for (int i = 0; i < 5; i++) {
            Thread.sleep(100);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
    }

    /**
     * Opens the device-files tab and polls for the fragment that the tab's fragment in fl_main
     * adds to fl_content.
     */
    private Fragment deviceFilesChild(String winsys) throws Exception {
        startCamera(winsys);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.tab_device_file).performClick();
        AtomicReference<Fragment> child = new AtomicReference<>();
        waitFor(() -> {
            Fragment parent = activity.getSupportFragmentManager().findFragmentById(R.id.fl_main);
            child.set(parent.getChildFragmentManager().findFragmentById(R.id.fl_content));
            return child.get() != null;
        });
        return child.get();
    }

    @Test
    public void deviceFilesShowFolderGridFor88Series() throws Exception {
        assertTrue(deviceFilesChild("8828") instanceof DeviceFileFolderFragment);
    }

    @Test
    public void deviceFilesShowFileBrowserForOtherCameras() throws Exception {
        Fragment browser = deviceFilesChild("8328");
        assertTrue(browser instanceof FileBrowserFragment);
        ListView folders = (ListView) browser.getView();
        // Clicking row 0, the Normal folder, opens the camera file list for that directory.
        folders.performItemClick(null, 0, 0);
        Intent list = shadowOf(browser.getActivity()).getNextStartedActivity();
        assertEquals(DeviceFileListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("Normal", list.getStringExtra("directory"));
    }

    @Test
    public void fileListPagesAndDeletesButRefusesLockedFile() throws Exception {
        startCamera("8828");
        // Creates twenty files, EVT000 to EVT019; EVT000 is then made read-only and serves as the
        // locked file.
        for (int i = 0; i < 20; i++) cameraFile(String.format("Event/F/EVT%03d.MOV", i), "v");
        File locked = new File(folder.getRoot(), "Event/F/EVT000.MOV");
        locked.setWritable(false);
        DeviceFileListActivity activity = Robolectric.buildActivity(DeviceFileListActivity.class,
                DeviceFileListActivity.initIntent(org.robolectric.RuntimeEnvironment.getApplication(), "Event", 0)).setup().get();
        ListView list = activity.findViewById(R.id.browserList);
        waitFor(() -> list.getAdapter().getCount() == 20);
        assertTrue(camera.inPlayback);
        // Row 1 opens the VLC player on the file's http url under /SD/.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(jalsarel.ui.activity.player.VLCVideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("http://127.0.0.1/SD/Event/F/EVT001.MOV", player.getStringExtra("url"));

        activity.findViewById(R.id.edit).performClick();
        // In edit mode, rows 0 and 1 are ticked: the locked EVT000 and EVT001.
        for (int i = 0; i < 2; i++) {
            View row = list.getAdapter().getView(i, null, list);
            list.performItemClick(row, i, i);
        }
        activity.findViewById(R.id.browserDeleteButton).performClick();
        // Only EVT001 goes, leaving 19 rows, and the locked file stays on the camera.
        waitFor(() -> !new File(folder.getRoot(), "Event/F/EVT001.MOV").exists() && list.getAdapter().getCount() == 19);
        assertTrue(locked.exists());
    }

    /** Opens the camera's Photo list, enters edit mode and ticks the first row. */
    private static org.robolectric.android.controller.ActivityController<DeviceFileListActivity> photosWithFirstTicked(int count)
            throws InterruptedException {
        org.robolectric.android.controller.ActivityController<DeviceFileListActivity> controller = Robolectric.buildActivity(
                DeviceFileListActivity.class, DeviceFileListActivity.initIntent(org.robolectric.RuntimeEnvironment.getApplication(), "Photo", 0)).setup();
        ListView list = controller.get().findViewById(R.id.browserList);
        // Edit mode is turned on only after the rows exist, so row 0 can be ticked.
        waitFor(() -> list.getAdapter().getCount() == count);
        controller.get().findViewById(R.id.edit).performClick();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        return controller;
    }

    @Test
    public void downloadSavesSelectedFileAndTellsLocalFiles() throws Exception {
        startCamera("8828");
        cameraFile("Photo/F/IMG001.JPG", "photo-bytes");
        cameraFile("Photo/F/IMG002.JPG", "other");
        DeviceFileListActivity activity = photosWithFirstTicked(2).get();
        activity.findViewById(R.id.browserDownloadButton).performClick();
        File saved = new File(MainActivity.getAppDir(), "IMG001.JPG");
        // The download posts the saved path to LocalFileLiveData, and this waits for that value.
        waitFor(() -> saved.getPath().equals(util.data.LocalFileLiveData.getInstance().getValue()));
        assertEquals("photo-bytes", new String(java.nio.file.Files.readAllBytes(saved.toPath())));
        // The unticked photo is not fetched.
        assertFalse(new File(MainActivity.getAppDir(), "IMG002.JPG").exists());
    }

    @Test
    public void selectAllQueuesATappedFileOnceAndACancelledOverwriteFreesTheLocks() throws Exception {
        startCamera("8828");
        cameraFile("Photo/F/IMG001.JPG", "one");
        cameraFile("Photo/F/IMG002.JPG", "two");
        cameraFile("Photo/F/IMG003.JPG", "three");
        // A local IMG003.JPG that holds "old" makes the third file raise the overwrite prompt.
        java.nio.file.Files.write(new File(MainActivity.getAppDir(), "IMG003.JPG").toPath(), "old".getBytes());
        DeviceFileListActivity activity = photosWithFirstTicked(3).get();
        activity.findViewById(R.id.btn_select_all).performClick();
        activity.findViewById(R.id.browserDownloadButton).performClick();
        android.app.AlertDialog prompt = shownPrompt();
        assertEquals("IMG003.JPG", shadowOf(prompt).getTitle().toString());
        // Before the prompt, IMG002 has already been fetched whole ("two" is 3 bytes).
        assertEquals(3, new File(MainActivity.getAppDir(), "IMG002.JPG").length());
        prompt.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Cancelling must release the wake lock the download took.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void downloadInterruptedByLeavingTheScreenIsFetchedOnReturn() throws Exception {
        startCamera("8828");
        cameraFile("Photo/F/IMG001.JPG", "photo-bytes");
        org.robolectric.android.controller.ActivityController<DeviceFileListActivity> controller = photosWithFirstTicked(1);
        DeviceFileListActivity activity = controller.get();
        // the transfer waits at its first log line until the screen has been left
        CountDownLatch left = new CountDownLatch(1);
        PrintStream log = ShadowLog.stream;
        // println runs on the logging thread, so a line matching the DownloadTask doInBackground
        // entry parks that thread on the latch for up to 15 s. All lines are otherwise discarded.
        ShadowLog.stream = new PrintStream(OutputStream.nullOutputStream()) {
            @Override
            public void println(String line) {
                try {
                    if (line.contains("DownloadTask: doInBackground")) left.await(15, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
            }
        };
        try {
            activity.findViewById(R.id.browserDownloadButton).performClick();
            controller.pause();
            View busy = activity.findViewById(R.id.browser_pb);
            waitFor(() -> !camera.inPlayback && busy.getVisibility() == View.GONE);
        } finally {
            // Releases the latch and restores the log stream even if the wait fails, so neither
            // the held thread nor later tests stay blocked.
            left.countDown();
            ShadowLog.stream = log;
        }
        // Waits for isDownLoadSuccess to reach 2 before returning to the screen.
        waitFor(() -> activity.isDownLoadSuccess == 2);
        controller.resume();
        File saved = new File(MainActivity.getAppDir(), "IMG001.JPG");
        // After the resume the photo arrives again, this time in full.
        waitFor(() -> saved.length() == "photo-bytes".length());
    }

    @Test
    public void folderTileOpensCameraTilesFromCameraNumber() throws Exception {
        startCamera("8828");
        android.app.Activity activity = Robolectric.buildActivity(jalsarel.ui.activity.DeviceFileDetailFolderActivity.class,
                jalsarel.ui.activity.DeviceFileDetailFolderActivity.initIntent(org.robolectric.RuntimeEnvironment.getApplication(), "Event")).setup().get();
        // Waits for tile C to be hidden, after which tile B must still be visible.
        waitFor(() -> activity.findViewById(R.id.ll_c).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_b).getVisibility());
        activity.findViewById(R.id.ll_b).performClick();
        // Tile B opens the file list with fileListId 1.
        assertEquals(1, shadowOf(activity).getNextStartedActivity().getIntExtra("fileListId", -1));
    }
}
