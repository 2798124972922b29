/*
 * Clicks each bottom tab of MainActivity. Three tabs swap the fragment in fl_main, and two start
 * other activities. shown idles the main looper first, because fragment transactions commit
 * asynchronously and the lookup would otherwise still find the previous fragment.
 */
package jalsarel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.fragment.app.Fragment;

import com.sys.cardvr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jalsarel.ui.activity.ContactUsActivity;
import jalsarel.ui.fragment.DeviceFileFragment;
import jalsarel.ui.fragment.DeviceFragment;
import jalsarel.ui.fragment.LocalFileFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Fragment shown(MainActivity activity) {
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_main);
    }

    @Test
    public void switchesFragmentsAndOpensContactAndCrashLogs() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // DeviceFragment is the one shown right after setup.
        assertTrue(shown(activity) instanceof DeviceFragment);
        activity.findViewById(R.id.tab_device_file).performClick();
        assertTrue(shown(activity) instanceof DeviceFileFragment);
        activity.findViewById(R.id.tab_local_file).performClick();
        assertTrue(shown(activity) instanceof LocalFileFragment);
        activity.findViewById(R.id.tab_contact_us).performClick();
        // getNextStartedActivity removes each intent as it returns it, so the contact check and
        // the crash-log check each see only their own intent.
        assertEquals(ContactUsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.tab_crash_log).performClick();
        assertEquals(CrashlogListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
