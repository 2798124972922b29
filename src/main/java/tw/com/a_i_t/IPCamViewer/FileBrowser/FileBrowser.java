/*
 * Pages through the camera's file list. Each retrieveFileList call asks Config.cgi for up to
 * count entries of a folder from an offset, parses the XML reply into FileNode items (format by
 * extension) and returns the offset of the next page; a page shorter than count, or no reply,
 * completes the listing. getFileList holds the entries of the last page only.
 */
package tw.com.a_i_t.IPCamViewer.FileBrowser;

import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import tw.com.a_i_t.IPCamViewer.CameraCommand;
import tw.com.a_i_t.IPCamViewer.FileBrowser.Model.FileBrowserModel;
import tw.com.a_i_t.IPCamViewer.FileBrowser.Model.FileNode;

public class FileBrowser {

    private final URL mUrl;
    private final int mCount;
    private final List<FileNode> mFileList = new ArrayList<>();
    private boolean mIsCompleted;

    public FileBrowser(URL url, int count) {
        mUrl = url;
        mCount = count;
    }

    public List<FileNode> getFileList() {
        return mFileList;
    }

    public boolean isCompleted() {
        return mIsCompleted;
    }

    /**
     * Fetches the page of directory dir that starts at from; format all asks for every type.
     * The id is the camera's list id, handed on as the reply's order.
     */
    public int retrieveFileList(int id, String dir, FileNode.Format format, int from) {
        mFileList.clear();
        String body = null;
        try {
            URL page = new URL(mUrl.toString() + "?action=dir&property=" + dir + "&format="
                    + format.name() + "&count=" + mCount + "&from=" + from + "&id=" + id);
            body = CameraCommand.sendRequest(page);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (body == null) {
            mIsCompleted = true;
            return from;
        }
        try {
            parse(body);
        } catch (Exception e) {
            Log.e("FileBrowser", "bad file list: " + e);
            mIsCompleted = true;
            return from;
        }
        mIsCompleted = mFileList.size() < mCount;
        return from + mFileList.size();
    }

    private void parse(String body) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(body));
        String name = null, attribute = "", time = "", tag = null;
        long size = 0;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                tag = parser.getName();
                if ("file".equals(tag)) {
                    name = null;
                    size = 0;
                }
            } else if (event == XmlPullParser.TEXT && tag != null) {
                String text = parser.getText().trim();
                if ("name".equals(tag)) name = text;
                else if ("size".equals(tag)) size = Long.parseLong(text);
                else if ("attr".equals(tag)) attribute = text;
                else if ("time".equals(tag)) time = text;
            } else if (event == XmlPullParser.END_TAG) {
                tag = null;
                if ("file".equals(parser.getName())) {
                    try {
                        mFileList.add(new FileNode(name, FileNode.formatOf(name), size, attribute, time));
                    } catch (FileBrowserModel.ModelException | NullPointerException e) {
                        Log.e("FileBrowser", "skipped entry: " + e);
                    }
                }
            }
        }
    }
}
