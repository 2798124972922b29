/*
 * Contact page that shows a fixed service phone number and email and offers two actions. One opens
 * the dialer prefilled with the number; the other copies the email to the clipboard and shows a
 * toast. The "customer" metadata value "EDM" switches both the status bar and the top bar to a
 * dark color; any other value uses the status_bar color for the status bar. One shared click
 * listener dispatches back, call and copy by view id.
 */
package jalsarel.ui.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.sys.cardvr.R;

import videoedit.utils.ToastUtils;

import vlcplay.util.ConstantsUtil;

public class ContactUsActivity extends Activity {

    private TextView backTv;
    private TextView serviceHotlineTv;
    private TextView serviceHotlineCallNowTv;
    private TextView serviceEmailTv;
    private TextView serviceEmailCopyTv;
    private ConstraintLayout topCl;

    /**
     * Used both as the displayed text and to build the tel: URI, so changing it here changes both.
     */
    private String servicePhone = "5550100123";
    private String serviceEmail = "support@vendor.example";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String customVal = ConstantsUtil.getAppMetaData(this,"customer");
        // Window styling sits in a try, so a failure is only logged and the screen still loads.
        try {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            int color;
            if("EDM".equalsIgnoreCase(customVal)){
                color = getResources().getColor(R.color.black_333333);
            }else{
                color = getResources().getColor(R.color.status_bar);
            }
            window.setStatusBarColor(color);
        } catch (Exception e) {
            e.printStackTrace();
        }

        setContentView(R.layout.activity_contact_us);
        // initView must run before initData, because the findViews call inside it assigns the
        // TextViews that initData writes into.
        initView();
        initData();

        // Runs after initView, so topCl has already been looked up.
        if("EDM".equalsIgnoreCase(customVal)){
            topCl.setBackgroundColor(ContextCompat.getColor(this, R.color.black_333333));
        }
    }

    private void initView() {
        findViews();

        backTv.setOnClickListener(onClickListener);
        serviceHotlineCallNowTv.setOnClickListener(onClickListener);
        serviceEmailCopyTv.setOnClickListener(onClickListener);
    }

    private void initData() {
        serviceHotlineTv.setText(servicePhone);
        serviceEmailTv.setText(serviceEmail);
    }

    /**
     * A single listener serves all three clickable views; an id with no matching case does
     * nothing.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    finish();
                    break;
                case R.id.tv_service_hotline_call_now:
                    /**
                     * 打开拨号盘
                     */
                    callServiceHotline();
                    break;
                case R.id.tv_service_email_copy:
                    /**
                     * 复制邮箱
                     */
                    copyEmail();
                    break;
            }
        }
    };

    private void callServiceHotline() {
        // ACTION_DIAL only opens the dialer with the number filled in. The user still places the
        // call, so no call permission is required.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + servicePhone)); //传递电话到拨号界面（可编辑）
        startActivity(intent);
    }

    private void copyEmail() {
        try {
            ClipboardManager cmb = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
            // The label is descriptive only; the copied content is serviceEmail as plain text.
            ClipData clip = ClipData.newPlainText("Label", serviceEmail);
            cmb.setPrimaryClip(clip);
            ToastUtils.showToast(this, getString(R.string.service_email_copy_success_hint));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void findViews() {
        topCl = findViewById(R.id.relativeLayout1);
        backTv = findViewById(R.id.back);
        serviceHotlineTv = findViewById(R.id.tv_service_hotline);
        serviceHotlineCallNowTv = findViewById(R.id.tv_service_hotline_call_now);
        serviceEmailTv = findViewById(R.id.tv_service_email);
        serviceEmailCopyTv = findViewById(R.id.tv_service_email_copy);
    }

}
