/*
 * Holds the model's error type: a file entry that cannot be built.
 */
package tw.com.a_i_t.IPCamViewer.FileBrowser.Model;

public class FileBrowserModel {

    public static class ModelException extends Exception {
        public ModelException(String message) {
            super(message);
        }
    }
}
