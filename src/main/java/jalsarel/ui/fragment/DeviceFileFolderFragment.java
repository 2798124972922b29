/*
 * Shows five folder tiles (normal, event, parking, photo, share), each sized from the screen
 * width, and opens DeviceFileDetailFolderActivity for the tapped folder. onCreateView injects the
 * views, reads the screen width into screenWidth, resizes every tile and its icon from that width,
 * then attaches one shared click listener. The listener maps the tapped tile's id to one of the
 * FOLDER_ names and passes that name to initIntent.
 */
package jalsarel.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.sys.cardvr.R;

import jalsarel.ui.activity.DeviceFileDetailFolderActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_device_folder)
public class DeviceFileFolderFragment extends Fragment {

    @ViewInject(R.id.ll_normal)
    private LinearLayout normalLL;
    @ViewInject(R.id.ll_event)
    private LinearLayout eventLL;
    @ViewInject(R.id.ll_parking)
    private LinearLayout parkingLL;
    @ViewInject(R.id.ll_photo)
    private LinearLayout photoLL;
    @ViewInject(R.id.ll_share)
    private LinearLayout shareLL;

    @ViewInject(R.id.iv_normal)
    private ImageView normalIv;
    @ViewInject(R.id.iv_event)
    private ImageView eventIv;
    @ViewInject(R.id.iv_parking)
    private ImageView parkingIv;
    @ViewInject(R.id.iv_photo)
    private ImageView photoIv;
    @ViewInject(R.id.iv_share)
    private ImageView shareIv;

    @ViewInject(R.id.view_top)
    private View topView;

    private int screenWidth;


    /**
     * Folder names passed to DeviceFileDetailFolderActivity.initIntent, one per tile.
     */
    public static final String FOLDER_NORMAL = "Normal";
    public static final String FOLDER_EVENT = "Event";
    public static final String FOLDER_PARKING = "Parking";
    public static final String FOLDER_PHOTO = "Photo";
    public static final String FOLDER_SHARE = "Share";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = x.view().inject(this, inflater, container);

        // Must run before putIconSize: until then screenWidth is 0, and every tile and icon would
        // be sized 0 by 0.
        getScreenWidth();

        putIconSize(normalLL, normalIv);
        putIconSize(eventLL, eventIv);
        putIconSize(parkingLL, parkingIv);
        putIconSize(photoLL, photoIv);
        putIconSize(shareLL, shareIv);

        // The listener field is set when the fragment is constructed, so it is already non-null
        // here.
        normalLL.setOnClickListener(onClickListener);
        eventLL.setOnClickListener(onClickListener);
        parkingLL.setOnClickListener(onClickListener);
        photoLL.setOnClickListener(onClickListener);
        shareLL.setOnClickListener(onClickListener);

        return view;
    }

    /**
     * One listener serves all five tiles and picks the folder by the clicked view's id. Ids not
     * listed fall through and do nothing.
     */
    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_normal:
                    startActivity(DeviceFileDetailFolderActivity.initIntent(getActivity(), FOLDER_NORMAL));
                    break;
                case R.id.ll_event:
                    startActivity(DeviceFileDetailFolderActivity.initIntent(getActivity(), FOLDER_EVENT));
                    break;
                case R.id.ll_parking:
                    startActivity(DeviceFileDetailFolderActivity.initIntent(getActivity(), FOLDER_PARKING));
                    break;
                case R.id.ll_photo:
                    startActivity(DeviceFileDetailFolderActivity.initIntent(getActivity(), FOLDER_PHOTO));
                    break;
                case R.id.ll_share:
                    startActivity(DeviceFileDetailFolderActivity.initIntent(getActivity(), FOLDER_SHARE));
                    break;
            }
        }
    };

    private void getScreenWidth() {
        // Needs getActivity() to be non-null, which holds while onCreateView runs on an attached
        // fragment.
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
    }

    // Sizes are scaled from a 360-wide design layout
    private void putIconSize(LinearLayout linearLayout, ImageView imageView) {
        // Multiplying before dividing keeps integer precision. For example, a width of 1080 gives
        // 1080*142/360 = 426 px for the square tile.
        int iconSize = screenWidth * 142 / 360;

        // The cast holds only while the tile's parent is a LinearLayout; any other parent throws
        // ClassCastException.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
        params.width = iconSize;
        params.height = iconSize;
        linearLayout.setLayoutParams(params);

        // The icon keeps a 73:53 aspect inside a 142-unit tile. With a 426 tile this gives
        // 426*73/142 = 219 wide and 426*53/142 = 159 high.
        int iconWidth = iconSize * 73 / 142;
        int iconHeight = iconSize * 53 / 142;

        LinearLayout.LayoutParams iconParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        iconParams.width = iconWidth;
        iconParams.height = iconHeight;
        imageView.setLayoutParams(iconParams);
    }

}
