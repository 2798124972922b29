/*
 * Rows of the local file list, the same rows as the camera list; the checkboxes show while
 * LocalFileFragment is in edit mode.
 */
package tw.com.a_i_t.IPCamViewer.FileBrowser;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import jalsarel.ui.fragment.LocalFileFragment;
import tw.com.a_i_t.IPCamViewer.FileBrowser.Model.FileNode;

public class LocalFileListAdapter extends FileListAdapter {

    public LocalFileListAdapter(Activity activity, LayoutInflater inflater, List<FileNode> fileList) {
        super(inflater, fileList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        mIsEdit = LocalFileFragment.isEdit;
        return super.getView(position, convertView, parent);
    }
}
