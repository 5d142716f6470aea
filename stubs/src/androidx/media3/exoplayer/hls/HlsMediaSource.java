// Stand-in for media3-exoplayer-hls's HlsMediaSource (not served at the build's media3 version): only the members the app calls.
package androidx.media3.exoplayer.hls;

import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;

/**
 * HLS playback is not in this build: the factory hands the item to a progressive source over the
 * same data sources. A single media file plays; an HLS playlist fails in the player with an
 * unrecognised-format error, which reaches the player's error listeners.
 */
public final class HlsMediaSource {
  private HlsMediaSource() {
  }

  public static final class Factory {
    private final HlsDataSourceFactory hlsDataSourceFactory;
    private boolean allowChunklessPreparation = true;

    public Factory(HlsDataSourceFactory hlsDataSourceFactory) {
      this.hlsDataSourceFactory = hlsDataSourceFactory;
    }

    /** Kept for the HLS source; a progressive source always reads the media to prepare. */
    public Factory setAllowChunklessPreparation(boolean allowChunklessPreparation) {
      this.allowChunklessPreparation = allowChunklessPreparation;
      return this;
    }

    public MediaSource createMediaSource(MediaItem mediaItem) {
      return new ProgressiveMediaSource.Factory(() -> hlsDataSourceFactory.createDataSource(C.DATA_TYPE_MEDIA))
          .createMediaSource(mediaItem);
    }
  }
}
