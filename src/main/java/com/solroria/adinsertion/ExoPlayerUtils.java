/*
 * Builds ExoPlayer helper objects for HLS and DRM playback: a playlist parser factory that always
 * hands out one given parser, and two builders for a DRM session manager. The builders differ in
 * the license callback they use and in how they handle failure. Both wrap an HTTP data source
 * factory carrying the user agent in a license callback, copy key request headers onto it in
 * name/value pairs, and pass the callback to the session manager.
 */
package com.solroria.adinsertion;

import com.google.android.reexoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.reexoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.reexoplayer2.drm.FrameworkMediaDrm;
import com.google.android.reexoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.reexoplayer2.source.hls.playlist.HlsMasterPlaylist;
import com.google.android.reexoplayer2.source.hls.playlist.HlsPlaylist;
import com.google.android.reexoplayer2.source.hls.playlist.HlsPlaylistParserFactory;
import com.google.android.reexoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.reexoplayer2.upstream.ParsingLoadable;
import com.solroria.adinsertion.events.DrmErrorEvent;
import com.solroria.adinsertion.exoplayer.DrmCallbackHandler;
import com.solroria.adinsertion.exoplayer.NbcTgsApiCaller;
import com.solroria.adinsertion.store.PlayerStateStore;

import java.util.UUID;

import timber.log.Timber;

public class ExoPlayerUtils {

  /**
   * Both factory methods return the same parser instance, so master and media playlists go through
   * one parser and the master playlist argument is ignored.
   */
  public static HlsPlaylistParserFactory hlsPlaylistParserFactoryFrom(ParsingLoadable.Parser<HlsPlaylist> playlistParser) {
    return new HlsPlaylistParserFactory() {
      @Override
      public ParsingLoadable.Parser<HlsPlaylist> createPlaylistParser() {
        return playlistParser;
      }

      @Override
      public ParsingLoadable.Parser<HlsPlaylist> createPlaylistParser(HlsMasterPlaylist masterPlaylist) {
        return playlistParser;
      }
    };
  }

  /**
   * Any exception during construction is caught: a DRM error event goes out through the store and
   * null is returned, so callers must handle a null manager. The license callback is a
   * DrmCallbackHandler, which also receives the force flag and the API caller.
   */
  public static DefaultDrmSessionManager<FrameworkMediaCrypto> buildDrmSessionManager(
      UUID uuid,
      String licenseUrl,
      String[] keyRequestPropertiesArray,
      boolean multiSession,
      boolean forceDefaultLicenseUrl,
      FrameworkMediaDrm drm,
      String userAgent,
      NbcTgsApiCaller ncbTgsApi,
      PlayerStateStore store
  ) {
    try {
      //noinspection deprecation
      DefaultHttpDataSourceFactory httpDataSourceFactory = new DefaultHttpDataSourceFactory(userAgent);

      DrmCallbackHandler drmCallback = new DrmCallbackHandler(
          httpDataSourceFactory,
          licenseUrl,
          forceDefaultLicenseUrl,
          ncbTgsApi
      );
      if (keyRequestPropertiesArray != null) {
        // The array holds alternating names and values read as pairs, and the bound length - 1
        // drops a trailing unpaired entry. For example, with five entries the loop runs for i = 0
        // and 2, setting pairs (0,1) and (2,3) and ignoring entry 4.
        for (int i = 0; i < keyRequestPropertiesArray.length - 1; i += 2) {
          drmCallback.setKeyRequestProperty(keyRequestPropertiesArray[i], keyRequestPropertiesArray[i + 1]);
        }
      }
      return new DefaultDrmSessionManager<>(uuid, drm, drmCallback, null, multiSession);
    } catch (Exception e) {
      store.dispatchOutboundEvent(DrmErrorEvent.Companion.create("Drm exception: " + e.getMessage()));
      Timber.w("Could not create DRM Session Manager");
      e.printStackTrace();
      return null;
    }

  }

  /**
   * Uses the stock HttpMediaDrmCallback against licenseUrl and catches nothing, so construction
   * exceptions reach the caller instead of becoming a store event.
   */
  public static DefaultDrmSessionManager<FrameworkMediaCrypto> buildDefaultDrmSessionsManager(UUID uuid,
                                                                                              String licenseUrl,
                                                                                              String[] keyRequestPropertiesArray,
                                                                                              boolean multiSession,
                                                                                              FrameworkMediaDrm mediaDrm,
                                                                                              String userAgent) {
    DefaultHttpDataSourceFactory dataSourceFactory = new DefaultHttpDataSourceFactory(userAgent);
    HttpMediaDrmCallback drmCallback = new HttpMediaDrmCallback(licenseUrl, dataSourceFactory);

    if (keyRequestPropertiesArray != null) {
      // Same pairing rule as above: an odd trailing entry is skipped.
      for (int i = 0; i < keyRequestPropertiesArray.length - 1; i += 2) {
        drmCallback.setKeyRequestProperty(keyRequestPropertiesArray[i], keyRequestPropertiesArray[i + 1]);
      }
    }
    return new DefaultDrmSessionManager<>(uuid, mediaDrm, drmCallback, null, multiSession);
  }
}
