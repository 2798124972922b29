/*
 * Drives the launch screen's consent dialog under Robolectric. showConsent lets the main looper
 * run so the dialog appears, then returns the dialog's root layout. Its children are used by
 * index: child 1 is the text with links, and child 2 holds the buttons. One test follows a link
 * and the agree button, then checks the stored flag and the jump to the main screen. The other
 * declines, then checks that a fresh launch asks again and starts nothing.
 */
package jalsarel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest extends CameraTestBase {

    private LinearLayout showConsent(LoadingActivity activity) {
        // The two-second idle lets a posted or delayed dialog show, and the latest dialog is
        // assumed to be the consent one.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return (LinearLayout) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void agreeStoresFlagAndOpensMain_linksOpenPages() throws Exception {
        startCamera("8328");
        LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        LinearLayout root = showConsent(activity);
        TextView content = (TextView) root.getChildAt(1);
        // Exactly two clickable spans are expected, and the first must open a bundled asset page
        // in WebViewActivity.
        ClickableSpan[] spans = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        assertEquals(2, spans.length);
        spans[0].onClick(content);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").startsWith("file:///android_asset/user_"));

        ((ViewGroup) root.getChildAt(2)).getChildAt(1).performClick();
        assertFalse(activity.getSharedPreferences("user", Context.MODE_PRIVATE).getBoolean("frist_time", true));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void declineClosesAndAsksAgainNextLaunch() {
        ActivityController<LoadingActivity> first = Robolectric.buildActivity(LoadingActivity.class).setup();
        ((ViewGroup) showConsent(first.get()).getChildAt(2)).getChildAt(0).performClick();
        assertTrue(first.get().isFinishing());
        LoadingActivity second = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        assertTrue(showConsent(second) != null);
        assertTrue(shadowOf(second).getNextStartedActivity() == null);
    }
}
