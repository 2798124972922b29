/*
 * Checks the local-files tab and the crash-log screens against real files in the app directory.
 * The first test seeds three files and expects only the two with media extensions to be listed. It
 * then pushes a new path through LocalFileLiveData to trigger a reload, and uses edit mode to
 * delete selections, including a select-all followed by one untick. The second test installs the
 * crash handler, lets an uncaught exception end a thread, and checks that one log is written,
 * listed in CrashlogListActivity and shared by a FileProvider URI. Row counts are polled with
 * CameraTestBase.waitFor instead of being asserted once.
 */
package jalsarel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.sys.cardvr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

import crashlog.CrashApphandler;
import tw.com.a_i_t.IPCamViewer.FileBrowser.Model.FileNode;
import util.data.LocalFileLiveData;

@RunWith(RobolectricTestRunner.class)
public class LocalFilesTest {

    /**
     * Writes three bytes so each file exists with a nonzero size, overwriting any file of the same
     * name.
     */
    private static File localFile(String name) throws Exception {
        File file = new File(MainActivity.getAppDir(), name);
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        return file;
    }

    @Test
    public void listsKnownTypesRefreshesOnNoticeAndDeletesSelection() throws Exception {
        localFile("A.MOV");
        localFile("B.JPG");
        localFile("notes.txt");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.tab_local_file).performClick();
        ShadowLooper.idleMainLooper();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fl_main);
        ListView list = fragment.getView().findViewById(R.id.browserList);
        // notes.txt must be left out, so two rows remain, for A.MOV and B.JPG.
        CameraTestBase.waitFor(() -> list.getAdapter().getCount() == 2);

        File clip = localFile("C.mp4");
        // Publishing the new path is the step expected to reload the list to three rows.
        LocalFileLiveData.getInstance().setValue(clip.getPath());
        CameraTestBase.waitFor(() -> list.getAdapter().getCount() == 3);

        CameraTestBase.tap(fragment.getView().findViewById(R.id.edit));
        View row = list.getAdapter().getView(0, null, list);
        // In edit mode a row click ticks the row. Row 0 is expected to be A.MOV, as the existence
        // check after the delete shows.
        list.performItemClick(row, 0, 0);
        fragment.getView().findViewById(R.id.browserDeleteButton).performClick();
        CameraTestBase.waitFor(() -> list.getAdapter().getCount() == 2);
        assertFalse(new File(MainActivity.getAppDir(), "A.MOV").exists());

        // ticked, then all selected, then unticked: that file stays
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        CameraTestBase.tap(fragment.getView().findViewById(R.id.btn_select_all));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The node name of row 0 is a path. It is kept before deleting so the test can check that
        // it survives while the other remaining file is removed, which leaves one row.
        File unticked = new File(((FileNode) list.getAdapter().getItem(0)).mName);
        fragment.getView().findViewById(R.id.browserDeleteButton).performClick();
        CameraTestBase.waitFor(() -> list.getAdapter().getCount() == 1);
        assertTrue(unticked.exists());
    }

    @Test
    public void crashLogIsWrittenListedAndShared() throws Exception {
        // init runs before the thread starts so that the thread's uncaught exception reaches the
        // handler.
        CrashApphandler.getInstance().init(RuntimeEnvironment.getApplication()); // a second application start
        Thread crashing = new Thread(() -> { throw new IllegalStateException("boom"); });
        crashing.start();
        // join makes the checks wait until the crashing thread, and its exception handling, has
        // ended.
        crashing.join();
        File[] written = new File(CrashApphandler.getInstance().getCAHCE_CRASH_LOG()).listFiles();
        // Exactly one log file is expected, so the directory must hold no earlier logs.
        assertEquals(1, written.length);
        assertTrue(new String(Files.readAllBytes(written[0].toPath())).contains("IllegalStateException: boom"));
        CrashlogListActivity activity = Robolectric.buildActivity(CrashlogListActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        RecyclerView logs = activity.findViewById(R.id.rv_content);
        assertEquals(1, logs.getAdapter().getItemCount());

        CameraTestBase.forgetFileProviderRoots();
        RecyclerView.Adapter adapter = logs.getAdapter();
        // A holder is created and bound by hand, so its ll_parent view can be clicked without
        // depending on layout.
        RecyclerView.ViewHolder row = adapter.createViewHolder(logs, 0);
        adapter.bindViewHolder(row, 0);
        row.itemView.findViewById(R.id.ll_parent).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The started intent is a chooser. The real share intent sits in its EXTRA_INTENT and must
        // carry a stream URI with the app's FileProvider authority.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.sys.cardvr.fileprovider",
                ((android.net.Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
    }
}
