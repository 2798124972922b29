/*
 * The camera file browser for cameras that are not 88-series: one row per camera folder; a tap
 * opens DeviceFileListActivity, which lists that folder through FileBrowser and opens its files.
 */
package jalsarel.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import jalsarel.ui.activity.DeviceFileListActivity;

/**
 * Shows the four folders of FOLDERS as plain text rows in a ListView built in code. A tap starts
 * DeviceFileListActivity for the tapped folder, passing 0 as its last argument.
 */
public class FileBrowserFragment extends Fragment {

    /**
     * This order is the row order on screen, and onItemClick reads the tapped folder back from
     * this array by row position.
     */
    static final String[] FOLDERS = {DeviceFileFolderFragment.FOLDER_NORMAL,
            DeviceFileFolderFragment.FOLDER_EVENT, DeviceFileFolderFragment.FOLDER_PARKING,
            DeviceFileFolderFragment.FOLDER_PHOTO};

    public static FileBrowserFragment newInstance(String param1) {
        Bundle args = new Bundle();
        args.putString("ARGS", param1);
        FileBrowserFragment fragment = new FileBrowserFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        // simple_list_item_1 shows each folder string as it is, one per row.
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, FOLDERS));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position is a valid index here because the adapter was built from this
                // same array.
                startActivity(DeviceFileListActivity.initIntent(getActivity(), FOLDERS[position], 0));
            }
        });
        return listView;
    }
}
