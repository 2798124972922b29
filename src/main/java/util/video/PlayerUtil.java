/*
 * The data source and renderers that ExoVideoPlayerActivity builds its player with: local files
 * and http from the camera through one default data source.
 */
package util.video;

import android.content.Context;

import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.RenderersFactory;

public class PlayerUtil {

    public static DataSource.Factory getDataSourceFactory(Context context) {
        return new DefaultDataSource.Factory(context.getApplicationContext(),
                new DefaultHttpDataSource.Factory().setAllowCrossProtocolRedirects(true));
    }

    /**
     * Default renderers; preferExtensionRenderer puts extension decoders ahead of the platform's.
     */
    public static RenderersFactory buildRenderersFactory(Context context, boolean preferExtensionRenderer) {
        return new DefaultRenderersFactory(context.getApplicationContext())
                .setExtensionRendererMode(preferExtensionRenderer
                        ? DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER
                        : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);
    }
}
