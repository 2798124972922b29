/*
 * Image viewer that takes either an image URL or a local File through its intent extras. A URL is
 * downloaded and decoded in a background AsyncTask, and the share button is hidden. A File is
 * decoded directly on the main thread and can be shared through a system chooser. onCreate finds
 * the views, wires the listeners, then loads data, in that order, because initData writes into
 * shareIv and disPlayIv.
 */
package jalsarel.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.github.chrisbanes.photoview.PhotoView;
import com.sys.cardvr.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import videoedit.utils.ToastUtils;

import vlcplay.util.SystemUtil;

public class RemoteImageDisplayActivity extends Activity {

    private ImageView backIv;
    private PhotoView disPlayIv;

    private String imageUrl;

    private File file;
    private ImageView shareIv;

    /**
     * Puts only the "imageUrl" extra. initData checks the URL first, so a URL would win if both
     * extras were present.
     */
    public static Intent initIntent(Context context, String imageUrl) {
        Intent intent = new Intent(context, RemoteImageDisplayActivity.class);
        intent.putExtra("imageUrl", imageUrl);
        return intent;
    }

    /**
     * File is Serializable, so it travels as a serializable extra and is read back with
     * getSerializableExtra.
     */
    public static Intent initIntent(Context context, File file) {
        Intent intent = new Intent(context, RemoteImageDisplayActivity.class);
        intent.putExtra("file", file);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_image_display);

        findViews();
        initView();
        initData();
    }

    private void findViews() {
        backIv = findViewById(R.id.iv_back);
        disPlayIv = findViewById(R.id.iv_display);
        shareIv = findViewById(R.id.iv_share);
    }

    private void initView() {
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        shareIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareImg();
            }
        });
    }


    private void initData() {
        imageUrl = getIntent().getStringExtra("imageUrl");
        file = (File) getIntent().getSerializableExtra("file");
        // An empty or absent URL falls through to the file branch. If neither extra is set, the
        // image stays blank and the share button keeps its layout visibility.
        if (!TextUtils.isEmpty(imageUrl)) {
            shareIv.setVisibility(View.GONE);
            new LoadImageTask().execute(imageUrl);
        } else if (file != null) {
            shareIv.setVisibility(View.VISIBLE);
            // decodeFile returns null for a missing or non-image file, which leaves the view
            // empty.
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            disPlayIv.setImageBitmap(bitmap);
        }

    }

    /**
     * Sends the local file through the URI that SystemUtil.getUriForFile builds from this intent
     * and the file. The button is only made visible in the file branch of initData.
     */
    private void shareImg() {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, SystemUtil.getUriForFile(this, shareIntent, file));
        shareIntent.setType("image/jpeg");
        startActivity(Intent.createChooser(shareIntent, "分享到："));
    }


    /**
     * Keeps the connection and stream in fields so that both the failure path and onCancelled can
     * close them.
     */
    public class LoadImageTask extends AsyncTask<String, Integer, Bitmap> {

        HttpURLConnection conn = null;
        InputStream input = null;

        protected void onPreExecute() {
            super.onPreExecute();
            ToastUtils.showToast(RemoteImageDisplayActivity.this, getString(R.string.loading_hint));
        }

        /**
         * Only the first URL argument is used. Any exception, such as a malformed URL or a
         * timeout, is logged, the stream and connection are released, and null is returned, which
         * onPostExecute shows as an empty image.
         */
        protected Bitmap doInBackground(String... url) {
            String imgUrl = url[0];
            URL mUrl;
            Bitmap mBitmap;
            try {
                mUrl = new URL(imgUrl);
                conn = (HttpURLConnection) mUrl.openConnection();
                conn.setUseCaches(false);
                conn.setDoInput(true);
                // Connecting and reading may each wait up to 60 seconds before throwing.
                conn.setConnectTimeout(60000);
                conn.setReadTimeout(60000);
                conn.connect();
                input = new BufferedInputStream(conn.getInputStream());
                // decodeStream returns null rather than throwing when it cannot decode the data.
                mBitmap = BitmapFactory.decodeStream(input);
                input.close();
                conn.disconnect();
                return mBitmap;
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("Error: ", "get exception!!!!!!!");
                try {
                    if (input != null) {
                        input.close();
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                if (conn != null) {
                    conn.disconnect();
                }
                return null;
            }
        }

        /**
         * Runs on the main thread, so the view can be updated here. A null result clears the
         * image.
         */
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            disPlayIv.setImageBitmap(result);
        }

        /**
         * Releases the same stream and connection as the error path, then chains to the
         * no-argument onCancelled.
         */
        protected void onCancelled(Bitmap result) {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (conn != null) {
                conn.disconnect();
            }
            onCancelled();
        }
    }
}
