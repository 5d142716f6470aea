/*
 * Reads one HLS playlist from a stream and returns it parsed, splicing preroll ads into media
 * playlists first. Master playlists are recompiled through the multi-CDN compiler and stored
 * before being parsed, and subtitle playlists are parsed as they are. For a media playlist it
 * extracts ad cues, fetches a VMAP and picks the preroll break. It then downloads preroll ad
 * renditions that match this playlist's bitrate or audio language and passes them to
 * PrerollStitcher. Results reach PlayerStateStore as dispatched actions and outbound events:
 * original and stitched content, cues, preroll length, seekable range, PSSH, discontinuity count
 * and SCTE splices. getPlaylist is the only public method.
 */
package com.solroria.adinsertion.components.ads.live;

import android.net.Uri;

import com.google.android.reexoplayer2.ParserException;
import com.google.android.reexoplayer2.source.hls.playlist.HlsMediaPlaylist;
import com.google.android.reexoplayer2.source.hls.playlist.HlsPlaylist;
import com.google.android.reexoplayer2.source.hls.playlist.HlsPlaylistParser;
import com.solroria.adinsertion.events.AdBreakCompleteEvent;
import com.solroria.adinsertion.events.AdErrorEvent;
import com.solroria.adinsertion.events.DiscontinuityCountedEvent;
import com.solroria.adinsertion.events.HlsParsingErrorEvent;
import com.solroria.adinsertion.events.ParseRequestEvent;
import com.solroria.adinsertion.events.PlaylistReadMasterEvent;
import com.solroria.adinsertion.events.PlaylistReadStreamEvent;
import com.solroria.adinsertion.events.PlaylistReceivedEvent;
import com.solroria.adinsertion.events.StartDateTimeDefinedEvent;
import com.solroria.adinsertion.exoplayer.PrerollStitcher;
import com.solroria.adinsertion.exoplayer.PsshParser;
import com.solroria.adinsertion.exoplayer.model.SeekableRange;
import com.solroria.adinsertion.exoplayer.multicdn.DefaultMultiCdnManifestCompiler;
import com.solroria.adinsertion.exoplayer.multicdn.MultiCdnData;
import com.solroria.adinsertion.exoplayer.multicdn.OkHttpClientMultiCdnSourceFetcher;
import com.solroria.adinsertion.exoplayer.util.TimeUtils;
import com.solroria.adinsertion.exoplayer.util.filewriter.PlaylistFileWriter;
import com.solroria.adinsertion.store.PlayerState;
import com.solroria.adinsertion.store.PlayerStateStore;
import com.solroria.adinsertion.store.actions.AdCuesUpdatedAction;
import com.solroria.adinsertion.store.actions.AddPsshInfoAction;
import com.solroria.adinsertion.store.actions.DiscontinuityCountDefinedAction;
import com.solroria.adinsertion.store.actions.FirstPdtDefinedAction;
import com.solroria.adinsertion.store.actions.MasterPlaylistDefinedAction;
import com.solroria.adinsertion.store.actions.MultiCdnPlaybackDataDefinedAction;
import com.solroria.adinsertion.store.actions.PlaylistOriginalReceivedAction;
import com.solroria.adinsertion.store.actions.PrerollAdsLoadedAction;
import com.solroria.adinsertion.store.actions.PrerollAdsLoadingAction;
import com.solroria.adinsertion.store.actions.ResolvedPrerollAction;
import com.solroria.adinsertion.store.actions.SCTEMessagesUpdatedAction;
import com.solroria.adinsertion.store.actions.SeekableRangeDefinedAction;
import com.solroria.adinsertion.store.actions.StitchedPlaylistContentAction;
import com.solroria.adinsertion.store.actions.StitchedPrerollLengthDefinedAction;
import com.solroria.adinsertion.store.actions.UpdateResolvedAdcuesAction;
import com.solroria.adinsertion.store.actions.VmapDefinedAction;
import com.solroria.adinsertion.util.AdRequestKind;
import com.solroria.adinsertion.util.VmapAdFetcher;
import com.solroria.androidadinsertion.model.AdBreakKind;
import com.solroria.androidadinsertion.model.AdCue;
import com.solroria.androidadinsertion.model.AdLevel;
import com.solroria.androidadinsertion.model.AdOptions;
import com.solroria.androidadinsertion.model.DAIType;
import com.solroria.androidadinsertion.model.FileWriteMode;
import com.solroria.androidadinsertion.model.MasterPlaylist;
import com.solroria.androidadinsertion.model.PsshInfo;
import com.solroria.androidadinsertion.model.ResolvedAdCue;
import com.solroria.androidadinsertion.model.Resource;
import com.solroria.androidadinsertion.model.VideoSource;
import com.solroria.androidadinsertion.model.vast.Ad;
import com.solroria.androidadinsertion.model.vmap.Vmap;
import com.solroria.androidadinsertion.model.vmap.VmapAdBreak;
import com.solroria.androidadinsertion.util.DRMTokenAuthService;
import com.solroria.androidadinsertion.util.HlsUtils;
import com.solroria.androidadinsertion.util.MasterPlaylistParser;
import com.solroria.androidadinsertion.util.Optional;
import com.solroria.androidadinsertion.util.ScteMessageAdType;
import com.solroria.androidadinsertion.util.ScteTagInfo;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import timber.log.Timber;

/**
 * Stitches preroll ads into VOD playlists.
 */
public class VodPlaylistAdStitcher {
    /**
     * Shared player state: read through getOnce snapshots and changed only through dispatch, apart
     * from the CDN map set in compileMultiCDNMaster.
     */
    private final PlayerStateStore store;
    private final InputStream inputStream;
    private final OkHttpClient httpClient;
    private final Uri             uri;
    private final AdRequestKind adRequestKind;
    /**
     * Taken from the resource once, in the constructor, and passed to both cue extraction and
     * splice decoding so that both skip the same SCTE message types.
     */
    private List<ScteMessageAdType> ignoredScteMessages;

    /**
     * Preroll ad media playlists cached by getAdManifests per rendition kind: audio when a
     * language was found, video when a bitrate was found. A non-empty cache is returned instead of
     * fetching again.
     */
    private ArrayList<HlsMediaPlaylist> prerollAudioManifests = new ArrayList<>();
    private ArrayList<HlsMediaPlaylist> prerollVideoManifests = new ArrayList<>();
    /**
     * Filled by fetchVmap. The empty default makes the cue loop after stitching do nothing when no
     * VMAP was fetched.
     */
    private ResolvedAdCue[] resolvedAdCues = new ResolvedAdCue[0];
    /**
     * Set by emitPdt only once a program-date-time tag has actually been found, so a playlist
     * without one lets a later call try again.
     */
    private boolean emittedPdt = false;

    public VodPlaylistAdStitcher(PlayerStateStore store, InputStream inputStream, OkHttpClient httpClient, Uri uri,
                                 AdRequestKind adRequestKind) {
        this.store = store;
        this.inputStream = inputStream;
        this.httpClient = httpClient;
        this.uri = uri;
        this.adRequestKind = adRequestKind;

        Resource resource = store.getOnce(PlayerState::getResource);
        ignoredScteMessages = resource.getIgnoredSCTEAdMessageTypes();
    }

    /**
     * Reports the parse request first, with the CDN source bitrate when multi-CDN data knows this
     * URL as a rendition, and then does all the work in parseWithVmapPrerolls.
     */
    public HlsPlaylist getPlaylist() throws Exception {
        String uriString = uri.toString();

        MultiCdnData multiCdnData = store.getOnce().getMultiCdnData();
        if (multiCdnData != null && multiCdnData.hasRendition(uriString)) {
            store.dispatchOutboundEvent(ParseRequestEvent.createWithCdnSourceBitrate(uriString, multiCdnData.getRendition(uriString)));
        } else {
            store.dispatchOutboundEvent(ParseRequestEvent.create(uriString));
        }

        Timber.i("adRequestKind ------ %s", adRequestKind);
        Timber.i("uri ------ %s", uriString);

        return parseWithVmapPrerolls(uri, inputStream);
    }

    /**
     * Writes only in ALL or STITCHED_PLAYLISTS_ONLY mode and only when the state holds a context.
     * A null context logs a warning and writes nothing.
     */
    private void writePlaylistToStorage(String compiledMaster, Boolean isMasterPlaylist) {
        Resource resource = store.getOnce().getResource();

        // safety checks
        FileWriteMode fileWriteMode = resource.getFileWriteMode();
        if (fileWriteMode == FileWriteMode.ALL || fileWriteMode == FileWriteMode.STITCHED_PLAYLISTS_ONLY) {
            if (store.getOnce().getContext() != null) {
                // Save playlist to storage
                new PlaylistFileWriter(compiledMaster, store.getOnce().getContext(), isMasterPlaylist).write();
            } else {
                Timber.w("Unable to write STITCHED playlists despite user's request! " +
                        "Context object is null!");
            }
        }
    }

    /**
     * Returns the compiled multi-CDN master when the compiler produced one, otherwise the master
     * text it was given. In both cases the parsed master is stored so media playlist requests can
     * later map their URL to a bitrate or language.
     */
    private String compileMultiCDNMaster(Uri               uri, String masterUrl) {
        DefaultMultiCdnManifestCompiler multiCdnManifestCompiler = new DefaultMultiCdnManifestCompiler(new OkHttpClientMultiCdnSourceFetcher(httpClient), store);

        Optional<String> manifest = multiCdnManifestCompiler.getMasterManifest();
        // Sets the CDN map directly on the current state object rather than through an action.
        store.getOnce().setCdnMap(multiCdnManifestCompiler.getCdnMap());

        // handle current manifest, if needed
        if (manifest.isPresent()) {
            masterUrl = manifest.get();
            store.dispatch(
                new MultiCdnPlaybackDataDefinedAction(multiCdnManifestCompiler.getCdnData())
            );
        } else {
            store.dispatch(new MultiCdnPlaybackDataDefinedAction(new MultiCdnData(new HashMap<>())));
            store.dispatch(new MultiCdnPlaybackDataDefinedAction(multiCdnManifestCompiler.getCdnData()));
        }

        final MasterPlaylistParser parser = new MasterPlaylistParser();

        //let's save the content of the complete master in store for inside use
        try{
            // A parse failure dispatches an empty MasterPlaylist instead, so the later bitrate and
            // language lookups always find a master object.
            MasterPlaylist parsed = parser.parsePlaylist(uri, masterUrl);
            store.dispatch(new MasterPlaylistDefinedAction(parsed));
        }catch (ParserException e){
            store.dispatchOutboundEvent(HlsParsingErrorEvent.Companion.create("Error parsing master vod playlist"));
            //just to make sure there is something
            store.dispatch(new MasterPlaylistDefinedAction(new MasterPlaylist()));
        }

        return masterUrl;
    }

    /**
     * Parses a verbatim playlist without performing any stitching of ads on it.
     */
    private HlsPlaylist parseStock(Uri uri,
                                   String body) throws IOException {
        // getBytes uses the platform default charset, matching read, which decodes with the same
        // default.
        InputStream videoStream = new ByteArrayInputStream(body.getBytes());
        // The cast holds for either kind, because the parser returns a master or a media playlist
        // depending on the content.
        return (HlsPlaylist) new HlsPlaylistParser().parse(uri, videoStream);
    }

    /**
     * Builds cues from the playlist using the ad options, the DAI type, the ignored SCTE types and
     * the first weighted CDN source (null when the list is empty). It publishes the cues and has
     * VmapAdFetcher resolve them into a VMAP. The resolved cues are kept in the field for the
     * stitching step.
     */
    private Vmap fetchVmap(HlsMediaPlaylist playlist) {
        DAIType daiType = store.getOnce().getResource().getDaiType();
        AdOptions adOptions = store.getOnce(PlayerState::getAdOptions);

        List<VideoSource> videoSourceList = store.getOnce(PlayerState::getWeightedMultiCdnSources);
        VideoSource informedSource = videoSourceList.isEmpty() ? null : videoSourceList.get(0);
        AdCue[]  adCues = HlsUtils.getAllAdCues(playlist, adOptions, informedSource, daiType, ignoredScteMessages);

        store.dispatch(new AdCuesUpdatedAction(adCues));

        VmapAdFetcher fetcher = new VmapAdFetcher(store, httpClient, adCues);
        Vmap vmap = fetcher.getVmap();
        resolvedAdCues = fetcher.getResolvedAdCues();

        return vmap;
    }

    /**
     * Uses its internal Ad Server client to fetch a set of Vast Docs.
     * Then, it dispatches the ads to the PlayerStateStore so that the App can deliver to triggered listeners.
     * Finally, it parses the stitched playlist response and returns the parsed HlsPlaylist
     */
    private HlsPlaylist parseWithVmapPrerolls(Uri               uri,
                                              InputStream       inputStream) throws IOException {
        // Consumes the whole stream, so the text is available both for writing to storage and for
        // parsing.
        String playlistContent = read(inputStream);

        // Write the ORIGINAL playlist to storage
        if (store.getOnce().getResource().getFileWriteMode() != FileWriteMode.STITCHED_PLAYLISTS_ONLY) {
            writePlaylistToStorage(playlistContent, HlsUtils.isMaster(playlistContent));
        }

        // Master playlists return here, so they are never stitched and never reach the ad fetch.
        if (HlsUtils.isMaster(playlistContent)) {
            store.dispatchOutboundEvent(PlaylistReadMasterEvent.create(uri.toString()));
            String newPlaylistContent = compileMultiCDNMaster(uri, playlistContent);
            return parseStock(uri, newPlaylistContent);
        }

        // Don't do an ad stitching on a subtitle playlist.
        if (HlsUtils.isSubtitlesPlaylist(playlistContent)) {
            return parseStock(uri, playlistContent);
        }

        HlsMediaPlaylist playlist = null;
        List<Ad> prerolls = null;

        // A parse failure only reports an error and leaves playlist null. The VMAP fetch is then
        // skipped, but stitching still runs on the raw text.
        try {
            playlist = (HlsMediaPlaylist) parseStock(uri, playlistContent);
        } catch (Exception e) {
            store.dispatchOutboundEvent(AdErrorEvent.Companion.create("Error fetching or processing prerolls."));
            Timber.e(e, "Error fetching or processing prerolls inside of ExoPlayerAdapter.");
        }

        // Dispatched even when parsing failed, with a null parsed playlist alongside the raw
        // content.
        store.dispatch(new PlaylistOriginalReceivedAction(playlistContent, playlist));

        store.dispatchOutboundEvent(PlaylistReadStreamEvent.create(uri.toString()));

        PlayerState currentState = store.getOnce();
        // Ads are requested unless the resource's ad level equals the NO_ADS value.
        if (currentState.getResource().getAdLevel() != AdLevel.NO_ADS.getAdLevel()) {
            // if we haven't yet loaded prerolls and (importantly) we're not in the process of loading them right now, ask for prerolls
            if (currentState.getPrerollAds() == null && !currentState.isFetchingPrerolls()) {
                // Dispatched before the fetch begins, while the guard above checks both the loaded
                // ads and the in-progress flag.
                store.dispatch(new PrerollAdsLoadingAction());
                try {
                    Vmap vmap = null;

                    // Only fetch ads if the original playlist could be parsed
                    if (playlist != null) {
                        vmap = fetchVmap(playlist);
                    }

                    // A VMAP without a first VAST skips break selection entirely: no
                    // VmapDefinedAction, no preroll ads and no completion event.
                    if (vmap != null && vmap.firstVast() != null) {

                        List<VmapAdBreak> listOfaAdBreak = vmap.getAdBreaksList();
                        AdOptions options = store.getOnce(PlayerState::getAdOptions);

                        // The first matching break wins. For a VOD asset, a match is a
                        // case-insensitive "start" offset with an ad source. Otherwise, a break
                        // whose id contains "pre" and has a source wins; such a break without a
                        // source is passed over without checking its offset; and any other break
                        // matches on a "start" offset with a source. Example for the non-VOD case:
                        // with ids "preroll" (no source) and "x" (offset "START", source S),
                        // "preroll" is passed over and "x" supplies the ads.
                        back:
                        for (int pos = 0; pos < listOfaAdBreak.size(); pos++) {
                            VmapAdBreak vmapAdBreak = listOfaAdBreak.get(pos);

                            if (options.getVodAsset()) {
                                if (vmapAdBreak.getTimeOffset().toLowerCase().equals("start") && vmapAdBreak.getAdSource() != null) {
                                    prerolls = vmapAdBreak.getAdSource().getVastAdData().getVast().getAds();
                                    break back;
                                }

                            } else {

                                if (vmapAdBreak.getBreakId().contains("pre")) {

                                    if (vmapAdBreak.getAdSource() != null) {
                                        prerolls = vmapAdBreak.getAdSource().getVastAdData().getVast().getAds();
                                        break back;
                                    }

                                } else if (vmapAdBreak.getTimeOffset().toLowerCase().equals("start") && vmapAdBreak.getAdSource() != null) {
                                    prerolls = vmapAdBreak.getAdSource().getVastAdData().getVast().getAds();
                                    break back;
                                }
                            }
                        }

                        store.dispatch(new VmapDefinedAction(vmap));

                        // When no preroll break was chosen, a completed PREROLL break with an
                        // empty cue is announced, so listeners treat the preroll as over.
                        if (prerolls != null) {
                            store.dispatch(new PrerollAdsLoadedAction(prerolls));
                        } else {
                            AdBreakCompleteEvent event = new AdBreakCompleteEvent(new ResolvedAdCue(), AdBreakKind.PREROLL,true);
                            store.dispatchOutboundEvent(event);
                        }

                    }
                } catch (Exception e) {
                    store.dispatchOutboundEvent(AdErrorEvent.Companion.create("Error fetching or processing prerolls"));
                    Timber.e(e, "Error fetching or processing prerolls inside of ExoPlayerAdapter.");
                }
            }

        }

        // Looks up this URL in the stored master. A video rendition yields a bitrate and an audio
        // rendition yields a language, which decides which preroll renditions are fetched.
        MasterPlaylist store_master = store.getOnce().getMasterPlaylist();
        Long bitrate = HlsUtils.getBitrateForUrl(uri.toString(), store_master);

        String language = HlsUtils.getLanguageForUrl(this.uri.toString(), store_master);


        // Empty when the ad level excludes prerolls or no ad manifest could be fetched and parsed.
        List<HlsMediaPlaylist> adManifests = getAdManifests(bitrate, language);

        PrerollStitcher adStitcher = new PrerollStitcher(playlistContent, adManifests, store);

        String stitchedContent = adStitcher.stitch();
        // Total ad length in milliseconds, since it is converted with millisToSecondsAsFloat
        // below.
        long prerollOffset = adStitcher.getTotalAdLength();

        // Every resolved cue is shifted by the preroll length. Preroll cues also get it as their
        // stitched duration and are dispatched individually. Example: a reported length of 45000
        // gives each cue offset 45000, and a preroll cue duration 45000.
        for (ResolvedAdCue cue : resolvedAdCues) {
            cue.setPrerollOffset(prerollOffset);

            if (cue.getPreroll()) {
                cue.setStitchedAdDuration(prerollOffset);
                store.dispatch(new ResolvedPrerollAction(cue));
            }
        }

        store.dispatch(new UpdateResolvedAdcuesAction(resolvedAdCues));
        Timber.i("Got preroll length %s", prerollOffset);

        // Inform store of new length of preroll
        store.dispatch(new StitchedPrerollLengthDefinedAction(prerollOffset));

        // The returned playlist is parsed from the stitched text, so its segments, tags and
        // duration include the ads.
        HlsMediaPlaylist stitchedPlaylist = (HlsMediaPlaylist) parseStock(uri, stitchedContent);

        if (!emittedPdt) { emitPdt(stitchedPlaylist); }

        // Reads the key tag from the stitched playlist.
        checkForDrmKey(stitchedPlaylist);
        store.dispatch(new StitchedPlaylistContentAction(stitchedContent));
        PlaylistReceivedEvent event = PlaylistReceivedEvent.createPlaylistReceivedEvent(uri.toString(), stitchedContent);
        store.dispatchOutboundEvent(event);

        // Counts discontinuities in the original, unstitched content rather than in the stitched
        // text.
        countDiscontinuitiesAsync(playlistContent);
        decodeSplicesAsync(stitchedPlaylist);

        // durationUs is in microseconds. Example: a preroll of 30000 ms and a duration of
        // 630000000 µs give 630000 ms and a range of 30.0 to 630.0 seconds, so the seekable range
        // starts after the preroll.
        long durationInMillis = stitchedPlaylist.durationUs / 1000;
        SeekableRange range = new SeekableRange(TimeUtils.millisToSecondsAsFloat(prerollOffset),
                TimeUtils.millisToSecondsAsFloat(durationInMillis));

        // Audio renditions (language found) return before the seekable range is defined and before
        // the stitched playlist is written, so only the other playlist kinds set the range.
        if (language != null) {
            //if it is audio, return right now without changing anything on store
            return stitchedPlaylist;
        }

        store.dispatch(new SeekableRangeDefinedAction(range));


        // Write the STITCHED playlist to storage
        writePlaylistToStorage(stitchedContent, false);

        return stitchedPlaylist;
    }

    /**
     * Publishes the first tag containing EXT-X-PROGRAM-DATE-TIME, as both an event and an action,
     * and then stops scanning.
     */
    private void emitPdt(HlsMediaPlaylist stitchedPlaylist) {
        for (String tag : stitchedPlaylist.tags) {
            if (tag.contains("EXT-X-PROGRAM-DATE-TIME")) {
                store.dispatchOutboundEvent(StartDateTimeDefinedEvent.createEvent(tag));
                store.dispatch(new FirstPdtDefinedAction(tag));
                emittedPdt = true;

                break;
            }
        }
    }

    /**
     * Takes the first EXT-X-KEY tag with a base64 data URI whose comma-split fields yield a
     * PsshInfo, and stops there. For the sky token service, the third field with its quotes
     * removed is used. Otherwise a fourth field is required, and it is parsed as a Widevine PSSH.
     * When nothing matches, null is dispatched.
     */
    private void checkForDrmKey(HlsMediaPlaylist stitchedPlaylist) {
        List<String> tags = stitchedPlaylist.tags;
        Resource resource = store.getOnce(PlayerState::getResource);

        for (String t : tags) {
            if (t.contains("#EXT-X-KEY") && t.contains("data:text/plain;base64")) {
                String[] tempDrm = t.split(",");
                if (tempDrm.length >= 3) {
                    PsshInfo psshInfo = null;
                    if(resource.getDrmTokenService()== DRMTokenAuthService.sky) {
                        psshInfo = new PsshInfo("", tempDrm[2].replace("\"", ""), "", "");
                    }else if (tempDrm.length >= 4) {
                        String pssh = tempDrm[3].replace("\"", "");
                        psshInfo = PsshParser.Companion.getWidevinePSSH(pssh);
                    }
                    if (psshInfo != null) {
                        Timber.d("DRM key is found!");
                        store.dispatch(new AddPsshInfoAction(psshInfo));

                        return;
                    }
                }
            }
        }
        Timber.d("No DRM key found!");
        store.dispatch(new AddPsshInfoAction(null));
    }

    /**
     * Single.just emits on subscribe, and observeOn moves the consumer onto a computation thread.
     * The count and its dispatches therefore run off the calling thread, after this method
     * returns.
     */
    private Disposable countDiscontinuitiesAsync(String playlist) {
        return Single
            .just(playlist)
            .observeOn(Schedulers.computation())
            .subscribe(s -> {
                int discontinuities = HlsUtils.countDiscontinuities(s);
                Timber.v("Counted %s discontinuities", discontinuities);
                store.dispatchOutboundEvent(DiscontinuityCountedEvent.create(discontinuities));
                store.dispatch(new DiscontinuityCountDefinedAction(discontinuities));
            });
    }

    /**
     * Decodes SCTE splices from the stitched playlist on a computation thread, honouring the
     * ignored message types. The store is updated after this method returns.
     */
    private Disposable decodeSplicesAsync(HlsMediaPlaylist mediaPlaylist) {
        return Single
                .just(mediaPlaylist)
                .observeOn(Schedulers.computation())
                .subscribe(playlist -> {
                    List<ScteTagInfo> scteMessages = HlsUtils.getAllSplices(playlist, ignoredScteMessages);
                    store.dispatch(new SCTEMessagesUpdatedAction(scteMessages));
                });
    }


    /**
     * Pairs a URL with its fetched body. A null body marks a failed step, which the pipeline's
     * filters drop.
     */
    class AdBodyUrl {
        private final String url;
        private final String body;

        AdBodyUrl(String url, String body) {
            this.url = url;
            this.body = body;
        }
    }


    /**
     * Runs the request synchronously on the calling thread. Only status codes from 200 to 399 with
     * a non-null body count as success.
     */
    private String openUrl(String url) {
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        Request request = builder.build();

        try (Response response = httpClient.newCall(request).execute()) {
            if (response.code() >= 200
                    & (response.body() != null)
                    & (response.code() < 400)
                    ) {
                String bodyString = response.body().string();
                // The response is closed on every path. A failed response is reported but returns
                // null, as does any exception.
                response.body().close();
                return bodyString;
            } else {
                store.dispatchOutboundEvent(AdErrorEvent.Companion.create("Error requesting Ad"));
            }
        } catch (Exception e) {
            store.dispatchOutboundEvent(AdErrorEvent.Companion.create("Error requesting Ad"));
            Timber.e(e, "Error requesting ad");
        }

        return null;
    }

    /**
     * Used to fetch ads
     */
    private List<HlsMediaPlaylist> getAdManifests(Long bitrate, String language) {
        Integer adLevel = store.getOnce(s -> s.getResource().getAdLevel());

        // Ad levels without prerolls return an empty list without touching the cache.
        if (AdLevel.MIDROLLS_ONLY.getAdLevel() == adLevel || AdLevel.NO_ADS.getAdLevel() == adLevel){
            //ad request is open for mid roll or there is no ads at all;
            return Collections.emptyList();
        }

        // When a bitrate is known, the video cache is checked first and the language is ignored.
        if (bitrate != null && !prerollVideoManifests.isEmpty()) {
            return prerollVideoManifests;
        }

        if (language != null && !prerollAudioManifests.isEmpty()) {
            return prerollAudioManifests;
        }

        List<HlsMediaPlaylist> manifests = new ArrayList<>();

        List<String> prerollManifests = store.getOnce(PlayerState::getPrerollManifests);

        if (prerollManifests != null && prerollManifests.size() > 0) {

            // Each manifest URL is trimmed, fetched as an ad master and narrowed to one rendition,
            // which is then fetched and parsed. The network calls run on the io scheduler.
            // concatMap keeps the store's URL order, and blockingGet holds the caller until every
            // URL has been handled. Any URL that fails at any step is dropped.
            manifests = Flowable.fromIterable(prerollManifests)
                    .observeOn(Schedulers.io())
                    .subscribeOn(Schedulers.computation())

                    .map(String::trim)

                    .map(url -> {
                        String body = openUrl(url);
                        return new AdBodyUrl(url, body);
                    })

                    .filter(adBodyUrl -> adBodyUrl.body != null)

                    .map((AdBodyUrl adBodyUrl) -> {
                        try {
                        Uri url = Uri.parse(adBodyUrl.url);
                        MasterPlaylist master = new MasterPlaylistParser().parsePlaylist(url, adBodyUrl.body);

                        String ad_url = null;

                        // The video URL is the first one listed under whichever master bitrate
                        // getClosestBitrate picks. Audio is handled the same way, by the closest
                        // language.
                        if(bitrate != null) {
                            long availableBitrate = HlsUtils.getClosestBitrate(bitrate, master.getVideoBitrateUrlMap().keySet());

                            ArrayList<String> videoAdUrls = master.getVideoBitrateUrlMap().get(availableBitrate);
                            if (videoAdUrls != null && videoAdUrls.size() > 0) {
                                ad_url = videoAdUrls.get(0);
                            }
                        }else if(language != null) {
                            String availableLanguage = HlsUtils.getClosestLanguage(language, master.getAudioLanguageUrlMap().keySet());

                            ArrayList<String> audioAdUrls = master.getAudioLanguageUrlMap().get(availableLanguage);
                            if (audioAdUrls != null && audioAdUrls.size() > 0) {
                                ad_url = audioAdUrls.get(0);
                            }
                        }

                        // ad_url stays null when neither a bitrate nor a language was found or
                        // when no rendition matched. The rendition URL is resolved against the ad
                        // master's URL.
                        String absoluteUrl = HlsUtils.getAbsoluteUrl(adBodyUrl.url, ad_url);

                        String body = openUrl(absoluteUrl);

                        return new AdBodyUrl(absoluteUrl, body);
                        } catch (Exception e) {
                            Timber.e(e, "Error parsing preroll ad master playlist");
                            return new AdBodyUrl(adBodyUrl.url, null);
                        }
                    })

                    .filter(adBodyUrl -> adBodyUrl.body != null)

                    .concatMap((AdBodyUrl adBodyUrl) -> {
                        try {
                            return Flowable.just((HlsMediaPlaylist) new HlsPlaylistParser()
                                    .parse(Uri.parse(adBodyUrl.url),
                                            new ByteArrayInputStream(adBodyUrl.body.getBytes())));
                        } catch (Exception e) {
                            Timber.e(e, "Error parsing preroll ad playlist");
                            // An unparseable rendition contributes nothing, and the other ads are
                            // still collected.
                            return Flowable.<HlsMediaPlaylist>empty();
                        }
                    })

                    .collectInto(manifests, List::add)
                    .blockingGet();
        } else {
            Timber.i("No preroll to request!");
        }

        // Copies are cached only for the kinds that were known. When neither a bitrate nor a
        // language was found, nothing is cached, and an empty result is fetched again on the next
        // call because of the isEmpty checks above.
        if (bitrate != null) {
            prerollVideoManifests = new ArrayList<>(manifests);
        }

        if (language != null) {
            prerollAudioManifests = new ArrayList<>(manifests);
        }

        return manifests;
    }

    /**
     * Convenience method for reading in an InputStream
     */
    private String read(InputStream inputStream) throws IOException {
        // Reads 128-byte chunks until read returns a non-positive count, then decodes the bytes
        // with the platform default charset.
        ByteArrayOutputStream pageBuffer = new ByteArrayOutputStream();
        byte[] buffer = new byte[128];
        int inSize;

        while ((inSize = inputStream.read(buffer)) > 0) {
            pageBuffer.write(buffer, 0, inSize);
        }

        return pageBuffer.toString();
    }
}
