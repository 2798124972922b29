/*
 * Rows of the camera file list: the short name and size of each FileNode, with a checkbox shown
 * in edit mode that follows the node's selection. Each row is tagged with a ViewTag of its node.
 */
package tw.com.a_i_t.IPCamViewer.FileBrowser;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.sys.cardvr.R;

import java.util.List;

import tw.com.a_i_t.IPCamViewer.FileBrowser.Model.FileNode;

/**
 * Binds a list of FileNode to rows for a ListView. The list is held by reference, so changes the
 * caller makes to it show up after notifyDataSetChanged. changeEditState sets mIsEdit and redraws,
 * and getView shows or hides each row's checkbox from it, while the check mark follows the node's
 * mSelected.
 */
public class FileListAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    private final List<FileNode> mFileList;
    /**
     * Protected so a subclass can set it just before the rows are bound, as LocalFileListAdapter
     * does.
     */
    protected boolean mIsEdit;

    public FileListAdapter(LayoutInflater inflater, List<FileNode> fileList) {
        mInflater = inflater;
        mFileList = fileList;
    }

    /**
     * notifyDataSetChanged rebinds the visible rows, which is what shows or hides their
     * checkboxes.
     */
    public void changeEditState(boolean isEdit) {
        mIsEdit = isEdit;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mFileList.size();
    }

    @Override
    public Object getItem(int position) {
        return mFileList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row still holds the previous node's values, so every field below is set again
        // on each call.
        View view = convertView != null ? convertView
                : mInflater.inflate(R.layout.file_list_item, parent, false);
        FileNode node = mFileList.get(position);
        // The shown name is the part after the last '/': "SD/Normal/a.mp4" gives "a.mp4", and a
        // name with no slash is shown whole.
        view.setTag(new ViewTag(node));
        ((TextView) view.findViewById(R.id.fileListName))
                .setText(node.mName.substring(node.mName.lastIndexOf('/') + 1));
        ((TextView) view.findViewById(R.id.fileListSize)).setText(sizeText(node.mSize));
        CheckedTextView checkBox = view.findViewById(R.id.fileListCheckBox);
        checkBox.setVisibility(mIsEdit ? View.VISIBLE : View.GONE);
        // Only shows mSelected; a tap that toggles selection must change the node and rebind the
        // row.
        checkBox.setChecked(node.mSelected);
        return view;
    }

    /**
     * Below 1024 the size is whole bytes, then one decimal in KB or MB: 1023 gives "1023 B", 1536
     * gives "1.5 KB" and 5242880 gives "5.0 MB". The format uses the default locale, so the
     * decimal mark may be a comma.
     */
    static String sizeText(long size) {
        if (size < 1024) return size + " B";
        if (size < 1024 * 1024) return String.format("%.1f KB", size / 1024.0);
        return String.format("%.1f MB", size / (1024.0 * 1024));
    }
}
