/*
 * Stand-in for the unserved media3 IMA extension (see README): serves no ads; the app plays its
 * content through it unchanged.
 */
package androidx.media3.exoplayer.ima;

import android.content.Context;

import androidx.media3.common.AdViewProvider;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.drm.DrmSessionManagerProvider;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy;

public final class ImaServerSideAdInsertionMediaSource {

    public static final class AdsLoader {

        public static final class State {
        }

        public static final class Builder {
            private State state;

            public Builder(Context context, AdViewProvider adViewProvider) {
            }

            public Builder setAdsLoaderState(State state) {
                this.state = state;
                return this;
            }

            public AdsLoader build() {
                return new AdsLoader(state == null ? new State() : state);
            }
        }

        private final State state;

        private AdsLoader(State state) {
            this.state = state;
        }

        public void setPlayer(Player player) {
        }

        public State release() {
            return state;
        }
    }

    /**
     * Builds the content media sources with the given factory, inserting no ads.
     */
    public static final class Factory implements MediaSource.Factory {
        private final MediaSource.Factory contentFactory;

        public Factory(AdsLoader adsLoader, MediaSource.Factory contentFactory) {
            this.contentFactory = contentFactory;
        }

        @Override
        public MediaSource.Factory setDrmSessionManagerProvider(DrmSessionManagerProvider provider) {
            contentFactory.setDrmSessionManagerProvider(provider);
            return this;
        }

        @Override
        public MediaSource.Factory setLoadErrorHandlingPolicy(LoadErrorHandlingPolicy policy) {
            contentFactory.setLoadErrorHandlingPolicy(policy);
            return this;
        }

        @Override
        public int[] getSupportedTypes() {
            return contentFactory.getSupportedTypes();
        }

        /**
         * Returns contentFactory's source for every item, unlike the IMA extension, whose source
         * streams the item through the IMA server with its ads inserted.
         */
        @Override
        public MediaSource createMediaSource(MediaItem mediaItem) {
            return contentFactory.createMediaSource(mediaItem);
        }
    }
}
