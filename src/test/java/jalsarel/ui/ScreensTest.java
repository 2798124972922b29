/*
 * Checks three smaller screens. ContactUsActivity must start a dial intent, copy an address to the
 * clipboard and show a toast. RemoteImageDisplayActivity must decode a real JPEG from the app
 * directory and share it through the app's FileProvider. FilePopWindow must show a node's size and
 * name, and store the tapped row's position in value.
 */
package jalsarel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sys.cardvr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import jalsarel.ui.activity.ContactUsActivity;
import tw.com.a_i_t.IPCamViewer.FileBrowser.Model.FileNode;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void contactUsDialsHotlineAndCopiesEmail() {
        ContactUsActivity activity = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        activity.findViewById(R.id.tv_service_hotline_call_now).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Only the tel: scheme is checked, not the number itself.
        assertTrue(dial.getData().toString().startsWith("tel:"));
        activity.findViewById(R.id.tv_service_email_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The first clip item only has to contain an @, like an email address.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("@"));
        assertEquals(activity.getString(R.string.service_email_copy_success_hint), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void localPhotoIsShownAndSharedThroughFileProvider() throws Exception {
        CameraTestBase.forgetFileProviderRoots();
        File photo = new File(MainActivity.getAppDir(), "P.JPG");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 4x4 JPEG at quality 90 is written so the screen has a decodable bitmap to
            // display.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        RemoteImageDisplayActivity activity = Robolectric.buildActivity(RemoteImageDisplayActivity.class,
                RemoteImageDisplayActivity.initIntent(org.robolectric.RuntimeEnvironment.getApplication(), photo)).setup().get();
        assertNotNull(((BitmapDrawable) ((ImageView) activity.findViewById(R.id.iv_display)).getDrawable()).getBitmap());
        activity.findViewById(R.id.iv_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The stream URI is read from the wrapped intent when a chooser was started, otherwise
        // from the started intent itself.
        Uri uri = (share != null ? share : chooser).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.sys.cardvr.fileprovider", "content://" + uri.getAuthority());
    }

    @Test
    public void filePopupShowsSizeAndReturnsTappedPosition() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FilePopWindow popup = new FilePopWindow(activity, new FileNode("/x/A.MOV", FileNode.Format.mov, 1572864, "rw", ""));
        TextView size = popup.getContentView().findViewById(R.id.local_menu_size);
        // 1572864 bytes is 1.5 × 1048576, shown with two decimals and an M suffix.
        assertEquals("1.50 M", size.getText().toString());
        assertEquals("A.MOV", ((TextView) popup.getContentView().findViewById(R.id.local_menu_title)).getText().toString());
        popup.showPopupWindow(activity.findViewById(R.id.fl_main));
        ((ListView) popup.getContentView().findViewById(R.id.local_menu_lv)).performItemClick(null, 2, 2);
        assertEquals(2, popup.value);
    }
}
