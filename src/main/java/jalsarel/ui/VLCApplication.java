/*
 * The application: keeps the application context for code without one, starts xUtils (the
 * screens inject their views with it) and installs the crash handler that writes crash logs.
 * initWzMap starts the map module; LoadingActivity calls it once the user has agreed.
 */
package jalsarel.ui;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

import com.wz.location.map.util.WzManager;

import org.xutils.x;

import crashlog.CrashApphandler;

public class VLCApplication extends Application {

    private static VLCApplication sInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        x.Ext.init(this);
        CrashApphandler.getInstance().init(this);
    }

    public static Context getAppContext() {
        return sInstance;
    }

    public static Resources getAppResources() {
        return sInstance.getResources();
    }

    public static void initWzMap(Context context) {
        WzManager.getInstance(context);
    }
}
