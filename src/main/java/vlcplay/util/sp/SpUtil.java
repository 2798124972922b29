/*
 * Reads the app's default preferences.
 */
package vlcplay.util.sp;

import android.content.Context;
import android.content.SharedPreferences;

import jalsarel.ui.VLCApplication;

public class SpUtil {

    /**
     * Opens "<package>_preferences", the file the default preferences use, through the application
     * context so callers need no Context. Every getter looks it up again.
     */
    private static SharedPreferences preferences() {
        Context context = VLCApplication.getAppContext();
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return preferences().getString(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return preferences().getBoolean(key, defValue);
    }
}
