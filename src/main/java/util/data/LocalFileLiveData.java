/*
 * App-wide notice that the local files changed; the value is the path of the changed file.
 * LocalFileFragment observes it and rescans the app folder.
 */
package util.data;

import androidx.lifecycle.MutableLiveData;

public class LocalFileLiveData extends MutableLiveData<String> {

    private static final LocalFileLiveData INSTANCE = new LocalFileLiveData();

    public static LocalFileLiveData getInstance() {
        return INSTANCE;
    }
}
