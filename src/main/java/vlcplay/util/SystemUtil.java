/*
 * File sharing through the app's FileProvider, putting downloads into the gallery, and the time
 * text the player shows.
 */
package vlcplay.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Locale;

import jalsarel.ui.CrashlogListActivity;
import jalsarel.ui.MainActivity;
import util.data.LocalFileLiveData;

public class SystemUtil {

    /**
     * The content uri of file from the "<package>.fileprovider" provider, with access granted
     * through intent; the crash log list builds its share uris the same way.
     */
    public static Uri getUriForFile(Context context, Intent intent, File file) {
        return CrashlogListActivity.getUriForFile(context, intent, file);
    }

    /**
     * Adds a downloaded photo (isJpeg) or video to the media store so the gallery shows it, and
     * tells the local file list.
     */
    public static void saveToAlbum(Context context, boolean isJpeg, Uri uri, File file) {
        ContentResolver resolver = context.getContentResolver();
        Uri collection = isJpeg ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, isJpeg ? "image/jpeg" : "video/mp4");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // the media store owns its files from Android 10 on, so the gallery gets a copy
            values.put(MediaStore.MediaColumns.RELATIVE_PATH,
                    (isJpeg ? Environment.DIRECTORY_PICTURES : Environment.DIRECTORY_MOVIES) + "/" + MainActivity.sAppName);
            Uri item = resolver.insert(collection, values);
            if (item != null) {
                try (OutputStream out = resolver.openOutputStream(item)) {
                    if (out != null) Files.copy(file.toPath(), out);
                } catch (IOException e) {
                    Log.e("SystemUtil", "not saved to album: " + e);
                }
            }
        } else {
            values.put(MediaStore.MediaColumns.DATA, file.getPath());
            resolver.insert(collection, values);
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        }
        LocalFileLiveData.getInstance().postValue(file.getPath());
    }

    /**
     * Milliseconds as "mm:ss", or "h:mm:ss" from one hour on.
     */
    public static String getMediaTime(int ms) {
        int seconds = Math.max(ms, 0) / 1000;
        int hours = seconds / 3600;
        if (hours > 0)
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
