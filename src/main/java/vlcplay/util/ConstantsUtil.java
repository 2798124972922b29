/*
 * Reads the manifest meta-data (through the application when a detached screen has no context) and tells the camera series from its winsys status value.
 */
package vlcplay.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import jalsarel.ui.VLCApplication;

public class ConstantsUtil {

    /**
     * The application meta-data value under key, or null when it is missing.
     */
    public static String getAppMetaData(Context context, String key) {
        if (context == null)
            context = VLCApplication.getAppContext();
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * An 88-series camera reports a winsys value that starts with "88".
     */
    public static boolean is88Series(String winsys) {
        return winsys != null && winsys.trim().startsWith("88");
    }
}
