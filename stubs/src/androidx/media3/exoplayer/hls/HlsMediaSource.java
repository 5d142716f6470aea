// Stand-in for media3-exoplayer-hls's HlsMediaSource (not served at the build's media3 version): only the members the app calls.
package androidx.media3.exoplayer.hls;

import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.datasource.DataSource;
import androidx.media3.exoplayer.drm.DrmSessionManagerProvider;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy;

/**
 * HLS playback is not in this build: the factory hands the item to a progressive source over the
 * same data sources. A single media file plays; an HLS playlist fails in the player with an
 * unrecognised-format error, which reaches the player's error listeners.
 */
public final class HlsMediaSource {
  private HlsMediaSource() {
  }

  public static final class Factory implements MediaSource.Factory {
    private final HlsDataSourceFactory hlsDataSourceFactory;
    private final ProgressiveMediaSource.Factory progressive;
    private boolean allowChunklessPreparation = true;

    public Factory(HlsDataSourceFactory hlsDataSourceFactory) {
      this.hlsDataSourceFactory = hlsDataSourceFactory;
      this.progressive = new ProgressiveMediaSource.Factory(() -> hlsDataSourceFactory.createDataSource(C.DATA_TYPE_MEDIA));
    }

    /** The form media3's DefaultMediaSourceFactory makes by reflection for items typed HLS. */
    public Factory(DataSource.Factory dataSourceFactory) {
      this(new DefaultHlsDataSourceFactory(dataSourceFactory));
    }

    /** Kept for the HLS source; a progressive source always reads the media to prepare. */
    public Factory setAllowChunklessPreparation(boolean allowChunklessPreparation) {
      this.allowChunklessPreparation = allowChunklessPreparation;
      return this;
    }

    @Override
    public Factory setDrmSessionManagerProvider(DrmSessionManagerProvider drmSessionManagerProvider) {
      progressive.setDrmSessionManagerProvider(drmSessionManagerProvider);
      return this;
    }

    @Override
    public Factory setLoadErrorHandlingPolicy(LoadErrorHandlingPolicy loadErrorHandlingPolicy) {
      progressive.setLoadErrorHandlingPolicy(loadErrorHandlingPolicy);
      return this;
    }

    @Override
    public @C.ContentType int[] getSupportedTypes() {
      return new int[] {C.CONTENT_TYPE_HLS};
    }

    @Override
    public MediaSource createMediaSource(MediaItem mediaItem) {
      return progressive.createMediaSource(mediaItem);
    }
  }
}
