/*
 * Shows a popup menu for one FileNode with its short name, its size in binary units, and four menu
 * labels. The constructor inflates the layout, sizes the window from dp values, picks a label
 * array by file format and fills the header. Tapping a row stores its position in the public field
 * value and dismisses the popup; if the popup is dismissed without a tap, value keeps its starting
 * 100. showPopupWindow toggles the popup below an anchor view.
 */
package jalsarel.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sys.cardvr.R;

import tw.com.a_i_t.IPCamViewer.FileBrowser.Model.FileNode;

public class FilePopWindow extends PopupWindow {
 
    private View conentView;
    /**
     * Starts at 100, outside the item positions 0 to 3, and is set to the tapped position just
     * before dismissal.
     */
    public int value;
    float width;
    /**
     * Popup offset in pixels (50 dp), used to lift the window above the anchor's bottom edge.
     */
    float height;
    FileNode mfile;
    TextView title;
    TextView mSize;
    ListView lv;
    MenuAdapter ada;
    String[] videomenu = new String[]{"打开", "下载", "删除","取消"};
    String[] photomenu = new String[]{"打开", "下载", "删除","取消"};
    public FilePopWindow(Activity act,FileNode data) {
         this.mfile =data;
        LayoutInflater inflater = (LayoutInflater) act
                .getSystemService(act.LAYOUT_INFLATER_SERVICE);
        conentView = inflater.inflate(R.layout.local_menu, null);
        this.value=100;

        this.setContentView(conentView);
        this.width=Dp2Px(act,100);
        this.height=Dp2Px(act,50);
        // Fixed 280 dp width in pixels, while the height wraps the list content.
        this.setWidth((int)Dp2Px(act,280));
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
 
        this.setFocusable(true);
 
        this.setOutsideTouchable(true);
        this.update();
        // A background drawable is set so outside touches can dismiss the window.
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        this.setBackgroundDrawable(dw);
        lv = conentView.findViewById(R.id.local_menu_lv);
        // Only mov files get videomenu; every other format gets photomenu.
        if(mfile.mFormat== FileNode.Format.mov)
            ada = new MenuAdapter(inflater, videomenu);
        else {
            ada = new MenuAdapter(inflater, photomenu);
        }
        // Keeps the text after the last '/'; with no slash lastIndexOf gives -1, so the whole name
        // stays.
        String name = mfile.mName.substring(mfile.mName.lastIndexOf("/") + 1);
        title = conentView.findViewById(R.id.local_menu_title);
        title.setText(name);
        mSize = conentView.findViewById(R.id.local_menu_size);
        // Runs after mSize is found, because getsize writes into it.
        getsize(mfile.mSize);

        lv.setAdapter(ada);
        lv.setDivider(new ColorDrawable(Color.rgb(204,204,204)));
        lv.setDividerHeight(1);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
                value=position;
				dismiss();
			}
		});
    }
 

    public void showPopupWindow(View parent) {
        // Shows the popup below the anchor, shifted up by height, or dismisses it if already
        // showing.
        if(!isShowing())
        this.showAsDropDown(parent, 0, -(int) height);
        else {
            dismiss();
        }


    }




    /**
     * Converts dp to pixels plus 0.5 so that a later int cast rounds, e.g. 100 dp at density 2.0
     * gives 200.5 and then 200.
     */
    public static float Dp2Px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return dp * scale + 0.5f;
    }
    
    /**
     * Divides by 1024 until the value drops below 1024 and prints two decimals with the unit, e.g.
     * 1572864 gives 1536 and then 1.5, shown as "1.50 M". Sizes under 1024 show no unit, and
     * 1024^5 or more leaves the text unchanged. The format follows the default locale.
     */
    public void getsize(double is){
    	double KB=1024;
		if(is<KB){
			mSize.setText(String.format("%.2f",is )+" ");
		}else if((is=is/KB)<KB){
			mSize.setText(String.format("%.2f",is)+" "+"K");
		}else if((is=is/KB)<KB){
			mSize.setText(String.format("%.2f",is)+" "+"M");
		}else if((is=is/KB)<KB){
			mSize.setText(String.format("%.2f",is)+" "+"G");
		}else if((is=is/KB)<KB){
			mSize.setText(String.format("%.2f",is)+" "+"T");
		}
    }
    
 
    class MenuAdapter extends BaseAdapter{
    	
    	LayoutInflater li;
    	String[] strarr;
    	public MenuAdapter(LayoutInflater li,String[] strarr){
    		this.li=li;
    		this.strarr=strarr;
    	}
		@Override
		public int getCount() {
			return strarr.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on every call and ignores convertView.
			convertView=li.inflate(R.layout.local_menu_item, null);
			TextView text=convertView.findViewById(R.id.menulv_tv);
			text.setText(strarr[position]);
			return convertView;
		}
    	
    }
    
}
