/*
 * Shows a splash screen for two seconds, then either goes straight to MainActivity or, on the
 * first run, asks the user to accept the service agreement and privacy policy before continuing.
 * The "customer" app metadata value picks the window style and the splash background. "EDM" gets a
 * full-screen window, a dark status bar and a different loading image. A "frist_time" boolean in
 * the "user" preferences is true by default and decides which path the delayed task takes. Only
 * the agree button writes it to false, so declining brings the dialog back on the next launch.
 */
package jalsarel.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.sys.cardvr.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import vlcplay.util.ConstantsUtil;

public class LoadingActivity extends Activity {
    private RelativeLayout parentRl;
    private ImageView loadIv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String customVal = ConstantsUtil.getAppMetaData(this,"customer");
        try {
            Window window = getWindow();
            // requestFeature must run before setContentView below, because calling it after
            // content is added throws. If it did throw, the catch here would only log it.
            if("EDM".equalsIgnoreCase(customVal)){
                window.requestFeature(Window.FEATURE_NO_TITLE);
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                int statusColor = ContextCompat.getColor(LoadingActivity.this, R.color.black_333333);
                window.setStatusBarColor(statusColor);
            }else{
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                int color = 0xFFEAFEFF;
                window.setStatusBarColor(color);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.load_layout);

        // The runnable is posted to the main looper with a 2000 ms delay, so the splash stays up
        // for two seconds before any routing happens.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the user left the splash before the delay ran, the activity is already
                // finishing. Returning here skips both opening MainActivity and showing the
                // dialog.
                if (isFinishing()) {
                    return;
                }
                SharedPreferences isFristTime = getSharedPreferences("user", Context.MODE_PRIVATE);
                // A missing key reads as true, so a fresh install always gets the consent dialog.
                boolean frist = isFristTime.getBoolean("frist_time", true);
                if (frist) {
                    showAgreePrivacyDialog();
                } else {
                    startActivity(new Intent(LoadingActivity.this, MainActivity.class));
                    finish();
                    // Called right after finish so that a fade replaces the default transition
                    // into MainActivity.
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            }
        }, 2000);

        parentRl = findViewById(R.id.rl_parent);
        loadIv = findViewById(R.id.iv_load);

        // For "EDM" the image source is cleared with resource id 0, the loading graphic is set as
        // the view background instead, and the parent is painted dark.
        if("EDM".equalsIgnoreCase(customVal)){
            int bgColor = ContextCompat.getColor(LoadingActivity.this, R.color.black_333333);
            parentRl.setBackgroundColor(bgColor);
            loadIv.setImageResource(0);
            loadIv.setBackgroundResource(R.mipmap.bg_loading_edmoto);
        }
    }

    /**
     * Builds and shows a dialog whose content text carries the two documents as tappable links. It
     * cannot be cancelled, so the disagree and agree buttons are the only ways out.
     */
    private void showAgreePrivacyDialog() {
        CustomDialog customDialog = new CustomDialog(this);
        customDialog.setTitle(String.format(getString(R.string.agree_title), getString(R.string.service_agreement), getString(R.string.privacy_policy)));
        // The format string gets five arguments: each document name in curly quotes, then each in
        // 《》 brackets, then the agree label. The bracketed forms are the same strings used as the
        // span map keys below.
        customDialog.setContent(String.format(getString(R.string.agree_content),
                "\u201c" + getString(R.string.service_agreement) + "\u201d",
                "\u201c" + getString(R.string.privacy_policy) + "\u201d",
                "\u300a" + getString(R.string.service_agreement) + "\u300b",
                "\u300a" + getString(R.string.privacy_policy) + "\u300b",
                getString(R.string.agree)));

        // Each key is a 《》-wrapped document title built exactly like the third and fourth format
        // arguments above, so the two must be kept identical.
        Map<String, ClickableSpan> clickableSpans = new HashMap<>();
        ClickableSpan userAgreeClick = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Any device language other than "zh" gets the English page from the app assets;
                // every Chinese locale gets the Chinese page.
                if (!Locale.getDefault().getLanguage().equals("zh")) {
                    startActivity(WebViewActivity.initIntent(LoadingActivity.this, getString(R.string.service_agreement), "file:///android_asset/user_license_en.html"));
                } else {
                    startActivity(WebViewActivity.initIntent(LoadingActivity.this, getString(R.string.service_agreement), "file:///android_asset/user_license_ch.html"));
                }
            }
        };
        clickableSpans.put("《" + getString(R.string.service_agreement) + "》", userAgreeClick);

        ClickableSpan privacyClick = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (!Locale.getDefault().getLanguage().equals("zh")) {
                    startActivity(WebViewActivity.initIntent(LoadingActivity.this, getString(R.string.privacy_policy), "file:///android_asset/user_privacy_en.html"));
                } else {
                    startActivity(WebViewActivity.initIntent(LoadingActivity.this, getString(R.string.privacy_policy), "file:///android_asset/user_privacy_ch.html"));
                }
            }
        };
        clickableSpans.put("《" + getString(R.string.privacy_policy) + "》", privacyClick);
        customDialog.setClickableSpans(clickableSpans);

        // Declining dismisses the dialog and finishes the splash without writing the preference,
        // so the app closes and the dialog appears again on the next launch.
        customDialog.setBtnClickListener(getString(R.string.disagree), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
                finish();
            }
        });

        customDialog.setBtn2ClickListener(getString(R.string.agree), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The metadata is read again here. For any value but "EDM",
                // VLCApplication.initWzMap runs, and only after the user has agreed.
                String customVal = ConstantsUtil.getAppMetaData(LoadingActivity.this,"customer");
                if(!"EDM".equalsIgnoreCase(customVal)){
                    VLCApplication.initWzMap(getApplicationContext());
                }
                customDialog.dismiss();
                // apply writes to disk asynchronously, but the in-memory value is already false
                // for any later read in this process.
                SharedPreferences isFristTime = getSharedPreferences("user", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = isFristTime.edit();
                editor.putBoolean("frist_time", false);
                editor.apply();
                startActivity(new Intent(LoadingActivity.this, MainActivity.class));
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        // Neither the back key nor a tap outside can dismiss the dialog, because that would leave
        // the user on the splash with no route forward.
        customDialog.setCancelable(false);
        customDialog.setCanceledOnTouchOutside(false);
        customDialog.show();
    }
}
