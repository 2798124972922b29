/*
 * Shows a title over a WebView that loads the given url, such as an asset page.
 */
package jalsarel.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Lays out a title above a WebView in code and loads the url from the intent that initIntent
 * builds.
 */
public class WebViewActivity extends Activity {

    /**
     * The "title" and "url" keys here must match the ones onCreate reads.
     */
    public static Intent initIntent(Context context, String title, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView titleTv = new TextView(this);
        titleTv.setTextSize(18);
        titleTv.setText(getIntent().getStringExtra("title"));
        WebView webView = new WebView(this);
        root.addView(titleTv);
        // Height 0 with weight 1 gives the WebView all the height the title leaves.
        root.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
