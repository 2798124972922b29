/*
 * One file of the camera or of the app folder: its path as the list gives it, its format, size,
 * attribute ("RW" or "rw" when writable, "RO" for a locked file), time and selection state.
 */
package tw.com.a_i_t.IPCamViewer.FileBrowser.Model;

import java.util.Locale;

public class FileNode {

    public enum Format {
        all, jpeg, jpg, avi, mov, mp4, ts, mp3, bad
    }

    public String mName;
    public Format mFormat;
    public long mSize;
    public String mAttribute;
    public String mTime;
    public boolean mSelected;

    public FileNode(String name, Format format, long size, String attribute, String time)
            throws FileBrowserModel.ModelException {
        if (name == null || name.length() == 0)
            throw new FileBrowserModel.ModelException("file name missing");
        if (size < 0)
            throw new FileBrowserModel.ModelException("negative size of " + name);
        mName = name;
        mFormat = format;
        mSize = size;
        mAttribute = attribute;
        mTime = time;
    }

    /**
     * The format of a file name by its extension, ignoring case; bad when it is none of the
     * known ones.
     */
    public static Format formatOf(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        for (Format format : Format.values()) {
            if (format != Format.all && format != Format.bad && format.name().equals(ext))
                return format;
        }
        return Format.bad;
    }
}
