/*
 * Serves as the HLS playlist parser for the stitched flow, choosing a path from the playlist type
 * in the current leap response on each parse. Live playlists go through a live stitcher that
 * shares one ad segment tracker and one rolling DVR helper across every parse; vod, clip and fer
 * playlists go through a VOD stitcher that requests VMAP ads; any other type, null included, uses
 * the plain HLS parser. Construction clears earlier playlist files for the file write modes that
 * cover stitched playlists, and init resets the stitcher state in the store.
 */
package com.solroria.adinsertion.components.ads;

import android.net.Uri;

import com.google.android.reexoplayer2.source.hls.playlist.HlsPlaylist;
import com.google.android.reexoplayer2.source.hls.playlist.HlsPlaylistParser;
import com.google.android.reexoplayer2.upstream.ParsingLoadable;
import com.solroria.adinsertion.components.REPlayer;
import com.solroria.adinsertion.components.ads.live.AdSegmentTracker;
import com.solroria.adinsertion.components.ads.live.DemuxedStreamTypeMap;
import com.solroria.adinsertion.components.ads.live.LivePlaylistAdStitcher;
import com.solroria.adinsertion.components.ads.live.VodPlaylistAdStitcher;
import com.solroria.adinsertion.components.rollingdvr.DefaultBitrateChangeDetector;
import com.solroria.adinsertion.components.rollingdvr.DefaultFragmentUrlRewriter;
import com.solroria.adinsertion.components.rollingdvr.DefaultMapTagUriChangeDetector;
import com.solroria.adinsertion.components.rollingdvr.RetainingRollingDvrOperations;
import com.solroria.adinsertion.exoplayer.util.filewriter.PlaylistFileWriter;
import com.solroria.adinsertion.store.PlayerStateStore;
import com.solroria.adinsertion.store.actions.ResetAdStitcherStateAction;
import com.solroria.adinsertion.util.AdRequestKind;
import com.solroria.androidadinsertion.model.FileWriteMode;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;

/** Ad Manager for the stitched playback flow; parses HLS playlists and stitches ads into them. */
public class StitchingAdManager implements ParsingLoadable.Parser<HlsPlaylist>, Disposable {

    private final PlayerStateStore store;
    private final OkHttpClient httpClient;
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Created once and reused by every live parse, so ad segment tracking carries over between
     * playlist refreshes.
     */
    private final AdSegmentTracker adSegmentTracker;
    private final REPlayer rePlayer;
    private final RetainingRollingDvrOperations retainingRollingDvrOperations;

    public StitchingAdManager(REPlayer rePlayer, PlayerStateStore store, OkHttpClient httpClient) {
        this.rePlayer = rePlayer;
        this.store = store;
        this.httpClient = httpClient;
        this.adSegmentTracker = new AdSegmentTracker(store, httpClient);
        // The DVR helper is composed once with bitrate and map-tag change detectors and the store,
        // and shared by all live parses.
        this.retainingRollingDvrOperations = new RetainingRollingDvrOperations(
                new DefaultFragmentUrlRewriter(
                        new DefaultBitrateChangeDetector(),
                        new DefaultMapTagUriChangeDetector(),
                        this.store
                )
        );

        FileWriteMode fileWriteMode = this.store.getOnce().getResource().getFileWriteMode();

        // Cleanup happens only for the ALL and STITCHED_PLAYLISTS_ONLY modes, and only when the
        // store holds a context, because the directory is found through that context.
        if ((fileWriteMode == FileWriteMode.ALL || fileWriteMode == FileWriteMode.STITCHED_PLAYLISTS_ONLY) && this.store.getOnce().getContext() != null) {
            // Clean up previously written playlist files
            PlaylistFileWriter.Companion.cleanParentDirectory(this.store.getOnce().getContext());
        }
    }

    public StitchingAdManager init() {
        // Reset the ad stitcher
        store.dispatch(new ResetAdStitcherStateAction());

        return this;
    }

    @Override
    public HlsPlaylist parse(Uri uri, InputStream inputStream) throws IOException {
        // Read on every parse, so a new leap response between refreshes can change which stitcher
        // handles the next playlist.
        String playlistType = store.getOnce().getLeapResponse().getPlaylistType();

        // An absent stream type map reaches the live stitcher as null.
        DemuxedStreamTypeMap demuxedStreamTypeMap =
                store.getOnce().getDemuxedStreamTypeMap().isPresent() ?
                    store.getOnce().getDemuxedStreamTypeMap().get()
                :
                    null;

        if("live".equals(playlistType)) {
            try {
                // Live parses run one at a time on this instance because they share the tracker
                // and the DVR helper.
                synchronized (this) {
                    return new LivePlaylistAdStitcher(
                            uri,
                            inputStream,
                            rePlayer,
                            store,
                            httpClient,
                            adSegmentTracker,
                            retainingRollingDvrOperations,
                            demuxedStreamTypeMap
                    ).getPlaylist();
                }
            } catch (Exception e) {
                // Any failure is wrapped in an IOException, the only checked exception the parser
                // contract allows.
                throw new IOException(e);
            }
        } else  if ("vod".equals(playlistType) || "clip".equals(playlistType) || "fer".equals(playlistType)) {
            try {
                // The VOD path is not synchronized and builds a fresh stitcher each time.
                return new VodPlaylistAdStitcher(store, inputStream, httpClient, uri, AdRequestKind.VMAP).getPlaylist();
            } catch (Exception e) {
                throw new IOException(e);
            }
        }

        return new HlsPlaylistParser().parse(uri, inputStream);
    }

    @Override
    public boolean isDisposed() {
        return compositeDisposable.isDisposed();
    }

    @Override
    public void dispose() {
        compositeDisposable.dispose();
    }

}
