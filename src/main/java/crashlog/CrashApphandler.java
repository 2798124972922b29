/*
 * Writes each uncaught exception, with the time and device, to a file in the crash log folder
 * that CrashlogListActivity lists, then hands the crash on to the previous handler.
 */
package crashlog;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CrashApphandler implements Thread.UncaughtExceptionHandler {

    private static final CrashApphandler INSTANCE = new CrashApphandler();
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private String mCrashLogDir;

    public static CrashApphandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mCrashLogDir = new File(context.getExternalFilesDir(null), "crash").getPath();
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    public String getCAHCE_CRASH_LOG() {
        return mCrashLogDir;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        saveCrashLog(ex);
        if (mDefaultHandler != null)
            mDefaultHandler.uncaughtException(thread, ex);
    }

    /**
     * Writes ex to "crash-<time>.log" and returns the file, or null when it could not be written.
     */
    public File saveCrashLog(Throwable ex) {
        File dir = new File(mCrashLogDir);
        dir.mkdirs();
        Date now = new Date();
        File file = new File(dir, "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US).format(now) + ".log");
        try (PrintWriter writer = new PrintWriter(new FileWriter(file))) {
            writer.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now));
            writer.println(Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE);
            ex.printStackTrace(writer);
            return file;
        } catch (IOException e) {
            return null;
        }
    }
}
