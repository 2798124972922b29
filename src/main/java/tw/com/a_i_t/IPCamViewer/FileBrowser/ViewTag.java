/*
 * Tag of a file list row: the FileNode the row shows.
 */
package tw.com.a_i_t.IPCamViewer.FileBrowser;

import tw.com.a_i_t.IPCamViewer.FileBrowser.Model.FileNode;

public class ViewTag {
    public FileNode mFileNode;

    public ViewTag(FileNode fileNode) {
        mFileNode = fileNode;
    }
}
