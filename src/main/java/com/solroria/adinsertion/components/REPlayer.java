/*
 * Drives HLS playback for the ad-insertion player. It watches a PlayerStateStore for each
 * authorized video source, then builds the track selector, the DRM session manager and a main
 * SimpleExoPlayer for it, and reports player activity back as store actions and outbound events.
 * Ads either play stitched into the content stream, with the stitching ad manager's playlist
 * parser, or play on a separate overlay player that borrows the PlayerView until endOverlay hands
 * it back. Public controls such as play, pause and seek are queued onto the main thread through
 * onMainThread, and act on the overlay player when one exists. init() must run before anything
 * loads; cleanup is split between subscriptions for the player's lifetime, trackers for one asset,
 * and waits for one seek.
 */
package com.solroria.adinsertion.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.util.Patterns;
import android.view.SurfaceView;

import com.google.android.reexoplayer2.C;
import com.google.android.reexoplayer2.DefaultLoadControl;
import com.google.android.reexoplayer2.DefaultRenderersFactory;
import com.google.android.reexoplayer2.ExoPlaybackException;
import com.google.android.reexoplayer2.ExoPlayerFactory;
import com.google.android.reexoplayer2.Format;
import com.google.android.reexoplayer2.LoadControl;
import com.google.android.reexoplayer2.Player;
import com.google.android.reexoplayer2.REConstants;
import com.google.android.reexoplayer2.RenderersFactory;
import com.google.android.reexoplayer2.SimpleExoPlayer;
import com.google.android.reexoplayer2.Timeline;
import com.google.android.reexoplayer2.analytics.AnalyticsListener;
import com.google.android.reexoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.reexoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.reexoplayer2.drm.FrameworkMediaDrm;
import com.google.android.reexoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.reexoplayer2.drm.UnsupportedDrmException;
import com.google.android.reexoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.reexoplayer2.source.ConcatenatingMediaSource;
import com.google.android.reexoplayer2.source.MediaSourceEventListener;
import com.google.android.reexoplayer2.source.TrackGroupArray;
import com.google.android.reexoplayer2.source.hls.HlsDataSourceFactory;
import com.google.android.reexoplayer2.source.hls.HlsMediaSource;
import com.google.android.reexoplayer2.source.hls.playlist.HlsMasterPlaylist;
import com.google.android.reexoplayer2.source.hls.playlist.HlsMediaPlaylist;
import com.google.android.reexoplayer2.source.hls.playlist.HlsPlaylistParser;
import com.google.android.reexoplayer2.source.hls.playlist.HlsPlaylistParserFactory;
import com.google.android.reexoplayer2.source.hls.playlist.HlsPlaylistTracker;
import com.google.android.reexoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.reexoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.reexoplayer2.trackselection.TrackSelection;
import com.google.android.reexoplayer2.trackselection.TrackSelectionArray;
import com.google.android.reexoplayer2.ui.PlayerView;
import com.google.android.reexoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.reexoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.reexoplayer2.upstream.LoadErrorHandlingPolicy;
import com.google.android.reexoplayer2.util.Clock;
import com.google.android.reexoplayer2.util.Util;
import com.google.android.reexoplayer2.video.VideoListener;
import com.solroria.adinsertion.ExoPlayerUtils;
import com.solroria.adinsertion.analytics.ConvivaPlaybackDelegate;
import com.solroria.adinsertion.components.ads.DualPlayerAdManager;
import com.solroria.adinsertion.components.ads.StitchingAdManager;
import com.solroria.adinsertion.components.ads.helpers.AdBreakExistsAtTimeInPlaylistDetector;
import com.solroria.adinsertion.components.ads.helpers.OverlayAdTracker;
import com.solroria.adinsertion.components.ads.helpers.StitchedAdTracker;
import com.solroria.adinsertion.components.ads.helpers.VastTrackingRequestManager;
import com.solroria.adinsertion.components.scte35.SCTETracker;
import com.solroria.adinsertion.events.AdCuesUpdatedEvent;
import com.solroria.adinsertion.events.AdErrorEvent;
import com.solroria.adinsertion.events.BitrateEvent;
import com.solroria.adinsertion.events.BufferEndEvent;
import com.solroria.adinsertion.events.BufferStartEvent;
import com.solroria.adinsertion.events.DrmErrorEvent;
import com.solroria.adinsertion.events.DroppedFramesEvent;
import com.solroria.adinsertion.events.ForceDisableClosedCaptionsEvent;
import com.solroria.adinsertion.events.HlsParsingErrorEvent;
import com.solroria.adinsertion.events.InitializationErrorEvent;
import com.solroria.adinsertion.events.InitializedEvent;
import com.solroria.adinsertion.events.PauseEvent;
import com.solroria.adinsertion.events.PlayBackErrorEvent;
import com.solroria.adinsertion.events.PlayEvent;
import com.solroria.adinsertion.events.PlayResumeEvent;
import com.solroria.adinsertion.events.PlaybackStateChangedEvent;
import com.solroria.adinsertion.events.PlayerReadyEvent;
import com.solroria.adinsertion.events.PlayerStatus;
import com.solroria.adinsertion.events.PlayerStatusEvent;
import com.solroria.adinsertion.events.PlayerWarningEvent;
import com.solroria.adinsertion.events.SeekEnd;
import com.solroria.adinsertion.events.SeekEvent;
import com.solroria.adinsertion.events.VideoSizeChangedEvent;
import com.solroria.adinsertion.exoplayer.LoadErrorInterceptor;
import com.solroria.adinsertion.exoplayer.NbcTgsApiCaller;
import com.solroria.adinsertion.exoplayer.SeekListener;
import com.solroria.adinsertion.exoplayer.lang.AudioUtils;
import com.solroria.adinsertion.exoplayer.lang.CaptionUtils;
import com.solroria.adinsertion.exoplayer.model.SeekableRange;
import com.solroria.adinsertion.exoplayer.util.TimeUtils;
import com.solroria.adinsertion.store.PlayerState;
import com.solroria.adinsertion.store.PlayerStateStore;
import com.solroria.adinsertion.store.actions.AdDataResetAction;
import com.solroria.adinsertion.store.actions.AdStateChangedAction;
import com.solroria.adinsertion.store.actions.AdVideoSizeChangedAction;
import com.solroria.adinsertion.store.actions.AudioLangAction;
import com.solroria.adinsertion.store.actions.AvailableAudioLangPairsDefinedAction;
import com.solroria.adinsertion.store.actions.AvailableCCLangPairsDefinedAction;
import com.solroria.adinsertion.store.actions.AvgFrameRateAction;
import com.solroria.adinsertion.store.actions.BitrateDefinedAction;
import com.solroria.adinsertion.store.actions.BufferCounterIncrementAction;
import com.solroria.adinsertion.store.actions.CCEnabledStateChangedAction;
import com.solroria.adinsertion.store.actions.CCLangAction;
import com.solroria.adinsertion.store.actions.CDNAction;
import com.solroria.adinsertion.store.actions.ContentVideoSizeChangedAction;
import com.solroria.adinsertion.store.actions.DroppedFramesAction;
import com.solroria.adinsertion.store.actions.DurationDefinedAction;
import com.solroria.adinsertion.store.actions.MainPlayerDefinedAction;
import com.solroria.adinsertion.store.actions.OverlaySnapshotUpdatedAction;
import com.solroria.adinsertion.store.actions.PlayerInitializedAction;
import com.solroria.adinsertion.store.actions.PlayerReadyStateChangedAction;
import com.solroria.adinsertion.store.actions.PlayerStatusUpdatedAction;
import com.solroria.adinsertion.store.actions.RestartPlayerAction;
import com.solroria.adinsertion.store.actions.SeekEndedAction;
import com.solroria.adinsertion.store.actions.SeekStartedAction;
import com.solroria.adinsertion.store.actions.SeekableRangeDefinedAction;
import com.solroria.adinsertion.store.actions.SetCurrentBufferAction;
import com.solroria.adinsertion.store.actions.SetTimeBufferingAction;
import com.solroria.adinsertion.store.actions.SetUsePrimaryCdnSourceAction;
import com.solroria.adinsertion.store.actions.SetVolumeAction;
import com.solroria.adinsertion.store.actions.StitchingSeekTargetDefinedAction;
import com.solroria.adinsertion.store.models.ExoPlayerTimeInfo;
import com.solroria.androidadinsertion.model.AdLevel;
import com.solroria.androidadinsertion.model.AdOptions;
import com.solroria.androidadinsertion.model.Constants;
import com.solroria.androidadinsertion.model.MasterManifestTag;
import com.solroria.androidadinsertion.model.MasterPlaylist;
import com.solroria.androidadinsertion.model.Pair;
import com.solroria.androidadinsertion.model.PlayerVars;
import com.solroria.androidadinsertion.model.ResolvedAdCue;
import com.solroria.androidadinsertion.model.Resource;
import com.solroria.androidadinsertion.model.VideoSource;
import com.solroria.androidadinsertion.util.Cache;
import com.solroria.androidadinsertion.util.DRMTokenAuthService;
import com.solroria.androidadinsertion.util.DisposableUtils;
import com.solroria.androidadinsertion.util.HttpSharedPreferencesCacheBuilder;
import com.solroria.androidadinsertion.util.Optional;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import timber.log.Timber;

@SuppressWarnings("WeakerAccess")
public class REPlayer implements Disposable, ConvivaPlaybackDelegate, AnalyticsListener, REPlayerDelegate {

    /**
     * Content-type values. Only VOD is compared in this class: any other non-null type makes
     * waitForRequiredInformation wait for ad options before loading.
     */
    public static final String VOD = "vod";
    public static final String CLIP = "clip";
    public static final String FER = "fer";
    public static final String LIVE = "live";

    /**
     * Sentinel position passed to seek. onSeek checks for it before any other rule, and then seeks
     * the main player's current window instead of a concrete time.
     */
    public static final int SEEK_TO_DEFAULT_POS_TIME_REQUESTED = -6666;
    
    /**
     * Playlist text keyed by ad URL. The parser built in prepareAdMediaSource reads from it before
     * falling back to the network stream.
     */
    private Cache<String, String> adCallCache;

    private final PlayerStateStore store;
    /**
     * Main content player. It is rebuilt on every source load and on offline preparation, and
     * controls use it whenever overlayPlayer is null.
     */
    private SimpleExoPlayer exoPlayer;
    /**
     * Assigned in registerContentListeners and kept so that dispose can detach it from the player.
     */
    private REPlayerListener rePlayerListener;
    /**
     * Non-null only while an overlay ad is playing. getActivePlayer and getPlayer prefer it over
     * the main player.
     */
    private SimpleExoPlayer overlayPlayer;
    private DualPlayerAdManager dualPlayerAdManager;
    private StitchingAdManager stitchingAdManager;
    private final OkHttpClient httpClient;
    private HlsMediaSource mediaSource;
    private final Context context;

    private DefaultTrackSelector trackSelector;
    private DefaultBandwidthMeter bandwidthMeter;
    /**
     * Holds the init subscriptions and the pending main-thread tasks for the player's whole life.
     * isDisposed reports on this composite, and once it is disposed, tasks added later are dropped
     * instead of run.
     */
    private CompositeDisposable playerGlobalDisposables = new CompositeDisposable();
    /**
     * Cleared in registerContentListeners for each new asset, so the trackers and overlay info
     * managers added here end with their asset.
     */
    private CompositeDisposable perAssetDisposables = new CompositeDisposable();
    /**
     * Set by the force-disable event and never reset in this class. preparePlayer applies it again
     * to every newly built track selector.
     */
    private boolean forceDisableClosedCaptions = false;
    /**
     * True while a seek issued by playWithSeekToLive is pending, so that the seek listener won't
     * move playback to an ad break start. Every onSeek clears it right after seeking.
     */
    private boolean seekWasFromPlayWithSeekToLive = false;
    /**
     * Set just before the seek that moves to an ad break start, and cleared again as soon as any
     * onSeek runs.
     */
    private boolean seekedDuringAdBreak = false;

    /**
     * The store must already hold a PlayerView when this runs, because the ad URL cache is built
     * from that view's context.
     */
    public REPlayer(PlayerStateStore store, OkHttpClient httpClient, Context context) {
        this.store = store;
        this.httpClient = httpClient;
        this.context = context;
        PlayerView playerView = store.getOnce(PlayerState::getPlayerView);
        this.adCallCache = new HttpSharedPreferencesCacheBuilder(playerView.getContext(), this.httpClient, "adUrlCache").getCache();
    }

    /**
     * Wires up the store subscriptions and returns this so the call can be chained after
     * construction. Sources that arrive before init is called are not seen.
     */
    public REPlayer init() {
        // Each authorized source first waits for its pre-playback information and then loads.
        // flatMap doesn't cancel earlier waits, so a source that is still waiting will still load
        // when its wait completes.
        playerGlobalDisposables.add(
                store
                        .updatesTo(PlayerState::getAuthAppliedActiveVideoSource)
                        .flatMap(this::waitForRequiredInformation)
                        .subscribe(this::onVideoSourceToLoad)
        );

        // View changes are handled on the main thread because switching the player target touches
        // Android views.
        playerGlobalDisposables.add(
                store
                        .updatesTo(PlayerState::getPlayerView)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::onPlayerView)
        );

        // Language changes that arrive before any player exists are dropped. onRenderedFirstFrame
        // applies the stored CC state later.
        playerGlobalDisposables.add(
                store
                        .updatesTo(PlayerState::getUserRequestedCCLang)
                        .filter(lang -> exoPlayer != null)
                        .subscribe(this::onChosenCCLang)
        );

        // Like the language stream, enable changes are ignored until a player exists.
        playerGlobalDisposables.add(
                store
                        .updatesTo(PlayerState::getCCEnabled)
                        .filter(cc -> exoPlayer != null)
                        .subscribe(this::onCCEnabledChange)
        );

        playerGlobalDisposables.add(
                store.getRxBus().on(ForceDisableClosedCaptionsEvent.class, this)
                        .subscribe(this::onForceDisableClosedCaptions)
        );

        // subscribeOn moves only the subscription to the main thread; emissions arrive on whatever
        // thread the store emits them.
        playerGlobalDisposables.add(
                store.updatesTo(PlayerState::getCurrentAdCue)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::onCurrentAdCueChanged)
        );

        playerGlobalDisposables.add(
                store.updatesTo(PlayerState::getResolvedAdCues)
                        .subscribe(this::onResolvedAdCuesChanged)
        );
        return this;
    }

    @SuppressLint("CheckResult")
    private ObservableSource<RequiredPrePlaybackInfosPayload> waitForRequiredInformation(VideoSource videoSource) {

        Observable<VideoSource> videoSourceObservable = Observable.just(videoSource);

        // The uuid already in the store is used at once; otherwise this waits for its first
        // update.
        Observable<String> uuidObservable = store.getOnce(PlayerState::getUuid) != null ?
                Observable.just(store.getOnce(PlayerState::getUuid)) :
                store.updatesTo(PlayerState::getUuid).take(1);

        String contentType = store.getOnce(state -> state.getResource().getContentType());

        Observable<VideoSource> source;

        // A null content type takes the VOD path and does not wait for ad options.
        if (contentType != null && !contentType.equals(VOD)) {
            // For live and other non-VOD types, this waits up to 5 seconds for ad options with a
            // station value. If none arrive in time it continues with the same source, and take(1)
            // keeps it to a single emission either way.
            source = store
                    .updatesTo(PlayerState::getAdOptions)
                    .filter(adOptions -> adOptions.getStationValue() != null)
                    .map(value -> videoSource)
                    .timeout(5, TimeUnit.SECONDS, Observable.just(videoSource))
                    .take(1);
        } else {
            source = videoSourceObservable;
        }

        // zip emits only when both inputs have produced a value, so loading is held until the uuid
        // and the source are both ready.
        return Observable.zip(uuidObservable, source, RequiredPrePlaybackInfosPayload::new);
    }

    /**
     * Records the request even when no track selector exists yet, so preparePlayer can apply it
     * after the next load.
     */
    private void onForceDisableClosedCaptions(@SuppressWarnings("unused") ForceDisableClosedCaptionsEvent event) {
        this.forceDisableClosedCaptions = true;
        if (this.trackSelector != null) {
            CaptionUtils.disableClosedCaptions(trackSelector);
        } else {
            Timber.w("Unable to ForceDisableClosedCaptions! REPlayer is not finished initializing!");
        }
    }

    /**
     * Clears the flag first, so the seek listener may still move playback to an ad break start
     * after this jump.
     */
    public void seekToLive() {
        if (exoPlayer != null) {
            seekWasFromPlayWithSeekToLive = false;
            seek(SEEK_TO_DEFAULT_POS_TIME_REQUESTED, false, false);
        }
    }

    /**
     * Only turns the text renderer on or off; the stored CC flag is left as it is. If no text
     * renderer is found, nothing changes.
     */
    private void onCCEnabledChange(Boolean cc) {
        Integer rendererIndex = CaptionUtils.findTextTrack(trackSelector, exoPlayer);
        if (rendererIndex == null) {
            return;
        }

        // Enable or disable the text renderer
        trackSelector.setRendererDisabled(rendererIndex, !cc);
    }

    @SuppressWarnings("OptionalUsedAsFieldOrParameterType")
    private void onChosenCCLang(Optional<String> lang) {
        if (lang.isPresent()) {
            CaptionUtils.setCaptionsLang(trackSelector, exoPlayer, lang.get());
        } else {
            // If the new lang is none, then turn captions off too!
            store.dispatch(new CCEnabledStateChangedAction(false));
        }
    }

    private void onResolvedAdCuesChanged(ResolvedAdCue[] adCues){
        store.dispatchOutboundEvent(new AdCuesUpdatedEvent(adCues));
    }

    /**
     * Captions are hidden for as long as an ad cue is active. When the cue ends, the text renderer
     * comes back only if the store says CC is enabled.
     */
    private void onCurrentAdCueChanged(Optional<ResolvedAdCue> adCueOptional) {
        if (adCueOptional.isPresent()) {
            onCCEnabledChange(false);
        } else {
            // Re-enable if CC was enabled!
            Boolean ccEnabled = store.getOnce(PlayerState::getCCEnabled);
            if (ccEnabled) {
                onCCEnabledChange(true);
            }
        }
    }

    /**
     * The cast expects the view's video surface to be a SurfaceView.
     */
    private void onPlayerView(PlayerView playerView) {
        // Disable screen shots and displaying on non-secure displays for the player SurfaceView
        ((SurfaceView) playerView.getVideoSurfaceView()).setSecure(true);
        switchPlayerView(getActivePlayer(), playerView);
    }

    @SuppressLint("CheckResult")
    public void beginOverlay(SimpleExoPlayer player) {
        onMainThread(() -> {
            if (overlayPlayer != null) {
                overlayPlayer.setPlayWhenReady(false);
                overlayPlayer.release();
            }
            exoPlayer.setPlayWhenReady(false);
            overlayPlayer = player;

            perAssetDisposables.add(new OverlayPlayerInfoManager(overlayPlayer, store).init());
            overlayPlayer.setPlayWhenReady(true);
            PlayerView playerView = store.getOnce(PlayerState::getPlayerView);
            switchPlayerView(overlayPlayer, playerView);
        });
    }

    /**
     * Stops and releases the overlay without moving the view back or resuming content; endOverlay
     * does both. overlayPlayer must still be set when the queued runnable runs.
     */
    public void stopOverlay(){
        onMainThread(() -> {
            overlayPlayer.setPlayWhenReady(false);
            overlayPlayer.stop();
            overlayPlayer.release();
            overlayPlayer = null;
        });
    }

    /**
     * Returns from the overlay to content. It does nothing if no overlay is set when the queued
     * runnable runs. The argument is unboxed, so it must not be null.
     */
    public void endOverlay(Long seekAfterOverlayMs) {
        onMainThread(() -> {
            if (overlayPlayer != null) {
                overlayPlayer.setPlayWhenReady(false);
                overlayPlayer.release();
                overlayPlayer = null;
                // pause, seek and play each queue their own main-thread task. Those tasks run
                // after this runnable, in the order they were queued.
                pause();
                // Clear the played overlay content
                store.dispatch(new OverlaySnapshotUpdatedAction(new ExoPlayerTimeInfo()));
                PlayerView playerView = store.getOnce(PlayerState::getPlayerView);
                switchPlayerView(exoPlayer, playerView);

                // Only a positive offset seeks. The seek is marked as dual-player, so the seek
                // listener ignores it and reports no seek event.
                if (seekAfterOverlayMs > 0) {
                    seek(seekAfterOverlayMs, false, true);
                }

                play();
            }
        });
    }
    /**
     * Loads the given video source: builds the track selector, the DRM session manager and the
     * main ExoPlayer, then prepares it with the HLS media source.
     *
     * @param playbackInfosPayload payload with the source and the information required before playback
     */
    private void onVideoSourceToLoad(RequiredPrePlaybackInfosPayload playbackInfosPayload) {
        // A source URL that fails the web-URL pattern is reported, but loading goes on with it.
        if (!Patterns.WEB_URL.matcher(playbackInfosPayload.getSource().getSourceUrl()).matches()) {
            store.dispatchOutboundEvent(InitializationErrorEvent.Companion.create("Invalid URL for resource type: " + playbackInfosPayload.getSource().getType()));
            Timber.e("Invalid URL for resource type: %s", playbackInfosPayload.getSource().getType());
        }
        // The ready flag stays false until preparePlayer sets it back to true at the end of a
        // successful load.
        store.dispatch(new PlayerReadyStateChangedAction(false));

        //get size of PlayerView
        try {
            PlayerView playerView = store.getOnce(PlayerState::getPlayerView);
            store.dispatch(new ContentVideoSizeChangedAction(playerView.getWidth(), playerView.getHeight()));
        } catch (Exception e) {
            store.dispatchOutboundEvent(InitializationErrorEvent.Companion.create("Error determining player size"));
            Timber.e(e, "Error determining player size");
        }

        // The previous asset's ad managers and player are torn down before replacements are built
        // for the new source.
        if (dualPlayerAdManager != null) {
            dualPlayerAdManager.dispose();
        }
        if (stitchingAdManager != null) {
            stitchingAdManager.dispose();
        }
        if (exoPlayer != null) {
            exoPlayer.release();
        }
        dualPlayerAdManager = new DualPlayerAdManager(this, store, httpClient, context).init();
        stitchingAdManager = new StitchingAdManager(this, store, httpClient).init();
        store.dispatch(new AdDataResetAction());

        PlayerState playerState = store.getOnce();
        Resource resource = playerState.getResource();

        if (resource instanceof PlayerVars) {
            // Sets a global static value, so it affects every player in the process, not only this
            // one.
            REConstants.CEA_708_OVERRIDE = ((PlayerVars)resource).getOverrideCaptionsCea708();
        }

        try {
            bandwidthMeter = new DefaultBandwidthMeter();
            // Adaptive switching settings; prepareOfflineMediaSource uses the same values.
            TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(10000, 25000, 25000, 0.75f, 0.75f, 2000L, Clock.DEFAULT);
            trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

            DefaultTrackSelector.ParametersBuilder parametersBuilder = trackSelector.getParameters().buildUpon();

            // Caps video track selection at the resource's maximum bitrate.
            int maxVideoBirate = resource.getMaxBitrate();

            parametersBuilder.setMaxVideoBitrate(maxVideoBirate);
            DefaultTrackSelector.Parameters parameters = parametersBuilder.build();
            trackSelector.setParameters(parameters);

            DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(context);

            LoadControl loadControl = new DefaultLoadControl();

            DefaultDrmSessionManager<FrameworkMediaCrypto> drmSessionManager = null;

            // Every DRM path below uses the Widevine scheme id.
            UUID uuid = Util.getDrmUuid("widevine");

            String userAgent = Util.getUserAgent(context, "AndroidAdInsertionDemo");

            // The resource must be a PlayerVars here. Otherwise this cast throws, and the catch at
            // the end reports an initialization error.
            NbcTgsApiCaller listener = new NbcTgsApiCaller(playerState.getAuthAppliedActiveVideoSource().getAssetID(),
                    playbackInfosPayload.getAdvertisingId(),
                    (PlayerVars) resource,
                    playerState.getLeapResponse().getAuth(),
                    store);

            FrameworkMediaDrm frameworkMediaDrm = FrameworkMediaDrm.newInstance(uuid);

            PlayerVars playerVars = (PlayerVars) resource;

            // If there is no license server url attached to the video object, send widevine to the proxy endpoint.
            if (resource == null || resource.getLicenseServerUrl() == null || resource.getLicenseServerUrl().isEmpty()) {
                drmSessionManager = ExoPlayerUtils.buildDrmSessionManager(uuid, "https://cwip-shaka-proxy.appspot.com/no_auth", null, true, true, frameworkMediaDrm, userAgent, listener, store);
            } else if (playerVars != null) {
                // For the token service checked here, the {TOKEN} placeholder in the license URL
                // is replaced with the DRM short token. Other services use the URL as given.
                String licenseUrl = playerVars.getDrmTokenService() == DRMTokenAuthService.sky
                        ? playerVars.getLicenseServerUrl().replace("{TOKEN}", playerVars.getDrmShortToken())
                        : playerVars.getLicenseServerUrl();

                if (playerVars.getDrmTokenService() == DRMTokenAuthService.sky) {
                    drmSessionManager = ExoPlayerUtils.buildDefaultDrmSessionsManager(uuid, licenseUrl, null, true, frameworkMediaDrm, userAgent);
                } else {
                    drmSessionManager = ExoPlayerUtils.buildDrmSessionManager(uuid, licenseUrl, null, true, true, frameworkMediaDrm, userAgent, listener, store);
                }

                // A stored Widevine license string is passed as offline keyset bytes in playback
                // mode, so keys come from it rather than from a fresh license request.
                if (playerVars.getWidevineLicenseString() != null){
                    drmSessionManager.setMode(DefaultDrmSessionManager.MODE_PLAYBACK, playerVars.getWidevineLicenseString().getBytes());
                }
            } else {
                store.dispatchOutboundEvent(DrmErrorEvent.Companion.create("Unable to build DRM Session Manager"));
                Timber.e("Unable to build DRM Session Manager");
            }

            // Segment and playlist loads share the bandwidth meter that the player also uses.
            OkHttpDataSourceFactory okHttpDataSourceFactory = new OkHttpDataSourceFactory(httpClient, userAgent, bandwidthMeter);

            HlsPlaylistParserFactory hlsPlaylistParserFactory = ExoPlayerUtils.hlsPlaylistParserFactoryFrom(stitchingAdManager);

            exoPlayer = ExoPlayerFactory.newSimpleInstance(context, renderersFactory, trackSelector, loadControl, drmSessionManager, bandwidthMeter);
            // Publishes the new player to the store before it is prepared, so store consumers see
            // it from the start.
            store.dispatch(new MainPlayerDefinedAction(exoPlayer));

            HlsMediaSource.Factory mediaSourceFactory = new HlsMediaSource.Factory(okHttpDataSourceFactory);
            // Load errors go through the interceptor, which is given the store's bus.
            mediaSourceFactory.setLoadErrorHandlingPolicy(new LoadErrorInterceptor(store.getRxBus()));
            mediaSourceFactory.setPlaylistParserFactory(hlsPlaylistParserFactory);

            mediaSourceFactory.setPlaylistTrackerFactory(new HlsPlaylistTracker.Factory() {
                @Override
                public HlsPlaylistTracker createTracker(HlsDataSourceFactory dataSourceFactory, LoadErrorHandlingPolicy loadErrorHandlingPolicy, HlsPlaylistParserFactory hlsPlaylistParserFactory) {
                    final ReHlsPlaylistTracker hlsPlaylistTracker = new ReHlsPlaylistTracker(dataSourceFactory,
                            loadErrorHandlingPolicy, hlsPlaylistParserFactory);
                    hlsPlaylistTracker.addListener(new HlsPlaylistTracker.PlaylistEventListener() {
                        @Override
                        public void onPlaylistChanged() {
                            // The CDN name is looked up by the source URL the load started with,
                            // not by the tracker's current URL. Failures are only logged, so a
                            // missing or broken map never stops playback.
                            try {
                                if (hlsPlaylistTracker.getPrimaryHlsUrl() != null) {
                                    Map<String, String> map = store.getOnce().getCdnMap();
                                    if (map != null) {
                                        String cdn = map.get(playbackInfosPayload.getSource().getSourceUrl());
                                        if (cdn != null) {
                                            store.dispatch(new CDNAction(cdn));
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                Timber.e(e);
                            }
                        }

                        @Override
                        public boolean onPlaylistError(HlsMasterPlaylist.HlsUrl url, long exclusionDurationMs) {
                            store.dispatchOutboundEvent(PlayBackErrorEvent.Companion.create("Playlist track error"));
                            return false;
                        }
                    });
                    return hlsPlaylistTracker;
                }
            });

            mediaSource = mediaSourceFactory.createMediaSource(Uri.parse(playbackInfosPayload.getSource().getSourceUrl()));
            exoPlayer.prepare(mediaSource);
            // Listener wiring and ready events come only after the media source has been handed to
            // the player.
            preparePlayer();
        } catch (Exception e) {
            Timber.e("Error creating ExoPlayer");
            store.dispatchOutboundEvent(InitializationErrorEvent.Companion.create("Error creating ExoPlayer"));
            e.printStackTrace();
        }
    }

    /**
     * Shared final step for streamed and offline loads. It attaches the listeners, keeps the
     * player from starting on its own, restores the last content position, and then announces the
     * INITIALIZED and READY states.
     */
    private void preparePlayer() {
        PlayerState playerState = store.getOnce();
        registerContentListeners(exoPlayer);
        store.dispatch(new PlayerInitializedAction());
        setupSeekListener();

        //setup bitrate measurement
        setupBitrateListener();

        // Loading never starts playback by itself; play or playWithSeekToLive must be called.
        exoPlayer.setPlayWhenReady(false);

        // Resumes from the content time last stored, which is 0 when none is known. For example, a
        // stored 120000 seeks to 2:00, while 0 leaves the start position alone.
        Long contentPlayerInfoTime = store.getOnce(state -> state.getContentPlayerInfo().getTime(), 0L);
        if (contentPlayerInfoTime > 0) {
            exoPlayer.seekTo(contentPlayerInfoTime);
        }

        exoPlayer.addListener(new Player.EventListener() {
            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // Builds the message from the error type. The exception getters throw when the
                // type doesn't match, so each one is wrapped and the bare label is kept on
                // failure.
                String msg;
                switch (error.type) {
                    case ExoPlaybackException.TYPE_SOURCE:
                        msg = "Source error";
                        try {
                            msg = "Source error " + error.getSourceException().getMessage();
                        } catch (Exception e) {
                            // Keep the message without details
                        }
                        break;
                    case ExoPlaybackException.TYPE_RENDERER:
                        msg = "Renderer error";
                        try {
                            msg = "Renderer error " + error.getRendererException().getMessage();
                        } catch (Exception e) {
                            // Keep the message without details
                        }
                        break;
                    case ExoPlaybackException.TYPE_UNEXPECTED:
                        msg = "Unexpected Error";
                        try {
                            msg = "Unexpected playback error " + error.getUnexpectedException().getMessage();
                        } catch (Exception e) {
                            // Keep the message without details
                        }
                        break;
                    default:
                        msg = "";
                }

                Timber.e(msg);
                store.dispatchOutboundEvent(PlayBackErrorEvent.Companion.create(msg));
                // Restart the player without the primary CDN source.
                if (store.<Boolean>getOnce(PlayerState::getUsePrimaryCdnSource, true)) {
                    dispose();
                    store.dispatch(new SetUsePrimaryCdnSourceAction(false));
                    store.dispatch(new RestartPlayerAction(true));
                }
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray tracks) {
                try {
                    MasterPlaylist masterPlaylist = store.getOnce().getMasterPlaylist();

                    if (masterPlaylist == null) {
                        return;
                    }

                    List<MasterManifestTag> playlistTags = masterPlaylist.getTags();
                    ArrayList<Pair<String>> availableAudioLangPairs = AudioUtils.getAudioLangPairs(playlistTags);
                    ArrayList<Pair<String>> availableCCLangPairs = CaptionUtils.getCCLangPairs(playlistTags);

                    store.dispatch(new AvailableAudioLangPairsDefinedAction(availableAudioLangPairs));
                    store.dispatch(new AvailableCCLangPairsDefinedAction(availableCCLangPairs));

                    PlayerState state = store.getOnce();

                    String requestedAudioLang = state.getUserRequestedAudioLang();
                    // get() on an absent requested CC language gives null, so no caption language
                    // is applied.
                    String ccLang = state.getUserRequestedCCLang().get();

                    // Looks at every renderer slot. A slot counts as audio when its format's MIME
                    // type contains "audio", and as captions when its format id contains "cc:".
                    for (int index = 0; index < tracks.length; index++) {
                        TrackSelection currentSelectedTrack = tracks.get(index);

                        if (currentSelectedTrack != null && currentSelectedTrack.getSelectedFormat() != null
                                && currentSelectedTrack.getSelectedFormat().sampleMimeType != null && currentSelectedTrack.getSelectedFormat().sampleMimeType.contains("audio")
                                ) {
                            String currentAudioLang = currentSelectedTrack.getSelectedFormat().language;

                            // A request is applied only when it differs from the current language
                            // and the track groups offer it. The store still records the language
                            // that is current at this moment.
                            if (requestedAudioLang != null && !requestedAudioLang.equals(currentAudioLang)) {
                                if (AudioUtils.audioLangIsAvailable(requestedAudioLang, trackGroups)) {
                                    audioLanguageSelected(requestedAudioLang);
                                }
                            }
                            store.dispatch(new AudioLangAction(currentAudioLang));
                        }

                        boolean ccHasBeenSet = false;
                        // Set CC Language if necessary.
                        if (currentSelectedTrack != null && currentSelectedTrack.getSelectedFormat() != null
                                && currentSelectedTrack.getSelectedFormat().id != null && currentSelectedTrack.getSelectedFormat().id.contains("cc:")) {
                            ccHasBeenSet = true;
                            String currentCCLang = currentSelectedTrack.getSelectedFormat().language;
                            if (ccLang != null && !ccLang.equals(currentCCLang)) {
                                if (CaptionUtils.ccLangIsAvailable(ccLang, trackGroups)) {
                                    ccLanguageSelected(ccLang);
                                }
                            }
                            store.dispatch(new CCLangAction(currentCCLang));
                        }
                        // If CC hasn't been set yet use the requested ccLang.
                        if (!ccHasBeenSet && ccLang != null && CaptionUtils.ccLangIsAvailable(ccLang, trackGroups)) {
                            ccLanguageSelected(ccLang);
                        }

                        // Duration in whole seconds, sent again on each loop pass. For example,
                        // 3600500 ms becomes 3600.
                        store.dispatch(new DurationDefinedAction(exoPlayer.getDuration() / 1000L));
                    }
                } catch (Exception e) {
                    store.dispatchOutboundEvent(PlayBackErrorEvent.Companion.create("Error in track changing: " + e.getMessage()));
                    Timber.e(e);
                }
            }
        });

        // The status sequence is always INITIALIZED, then ready, then READY. The initialized event
        // with the video sources is sent only when a leap response exists.
        store.dispatch(new PlayerStatusUpdatedAction(PlayerStatus.INITIALIZED));
        store.dispatchOutboundEvent(PlayerStatusEvent.create(PlayerStatus.INITIALIZED));
        if (playerState.getLeapResponse() != null) {
            store.dispatchOutboundEvent(InitializedEvent.createSuccessEvent(playerState.getLeapResponse().getVideoSources()));
        }
        store.dispatchOutboundEvent(PlayerReadyEvent.createEvent());
        store.dispatch(new PlayerReadyStateChangedAction(true));
        store.dispatch(new PlayerStatusUpdatedAction(PlayerStatus.READY));
        store.dispatchOutboundEvent(PlayerStatusEvent.create(PlayerStatus.READY));
        // The track selector is new on every load, so the sticky force-disable has to be applied
        // again here.
        if (forceDisableClosedCaptions) {
            CaptionUtils.disableClosedCaptions(trackSelector);
        }
    }

    /**
     * Plays a prepared local HLS source with a Widevine manager whose license callback has an
     * empty URL, so keys are expected to come from keysetId. This path keeps the existing ad
     * managers and doesn't apply a bitrate cap.
     */
    public void prepareOfflineMediaSource(HlsMediaSource mediaSource, byte[] keysetId) {
        store.dispatch(new PlayerReadyStateChangedAction(false));

        //get size of PlayerView
        try {
            PlayerView playerView = store.getOnce(PlayerState::getPlayerView);
            store.dispatch(new ContentVideoSizeChangedAction(playerView.getWidth(), playerView.getHeight()));
        } catch (Exception e) {
            store.dispatchOutboundEvent(InitializationErrorEvent.Companion.create("Error determining player size"));
            Timber.e(e, "Error determining player size");
        }


        this.bandwidthMeter = new DefaultBandwidthMeter();
        TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(10000, 25000, 25000, 0.75f, 0.75f, 2000L, Clock.DEFAULT);
        this.trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(context);

        LoadControl loadControl = new DefaultLoadControl();
        DefaultDrmSessionManager drmSessionManager = null;

        try {
            drmSessionManager = DefaultDrmSessionManager.newWidevineInstance(
                    new HttpMediaDrmCallback("", new DefaultHttpDataSourceFactory(Util.getUserAgent(context, "AndroidAdInsertionDemo"))), null);
            // Only a non-empty keyset switches the manager into playback mode with stored keys.
            if (keysetId != null && keysetId.length != 0) {
                drmSessionManager.setMode(DefaultDrmSessionManager.MODE_PLAYBACK, keysetId);
            }
            exoPlayer = ExoPlayerFactory.newSimpleInstance(context, renderersFactory, trackSelector, loadControl, drmSessionManager);
            store.dispatch(new MainPlayerDefinedAction(exoPlayer));
            exoPlayer.prepare(mediaSource);
            exoPlayer.addListener(new Player.EventListener() {
                @Override
                public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
                    long start = 0;
                    long end = exoPlayer.getDuration();
                    store.dispatch(new SeekableRangeDefinedAction(new SeekableRange(start, TimeUtils.millisToSecondsAsFloat(end))));
                }
            });
        } catch (UnsupportedDrmException e) {
            Timber.e(e, "Unsupported offline DRM");
            store.dispatchOutboundEvent(DrmErrorEvent.Companion.create("Unsupported offline DRM id"));
            // The error is reported and then thrown again as unchecked, so preparePlayer is never
            // reached.
            throw new IllegalStateException(e);
        }
        preparePlayer();
    }

    @Override
    public void onDownstreamFormatChanged(EventTime eventTime, MediaSourceEventListener.MediaLoadData mediaLoadData) {
        try {
            long bandwidthEstimate = (mediaLoadData.trackFormat.bitrate) / 1000;
            System.out.println("Average Bitrate is :" + bandwidthEstimate);

            if (bandwidthEstimate > 0 && mediaLoadData.trackFormat.height != -1) {
                store.dispatchOutboundEvent(BitrateEvent.newEvent(bandwidthEstimate));
                store.dispatch(new BitrateDefinedAction(bandwidthEstimate));
            }
        } catch (Exception e) {
            Timber.e(e, "Error determining Average BitRate");
        }
    }

    /**
     * Registers this object for analytics, which is how onDownstreamFormatChanged receives format
     * changes.
     */
    private void setupBitrateListener() {
        exoPlayer.addAnalyticsListener(this);
        exoPlayer.addVideoListener(new VideoListener() {
            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            }
        });
    }

    /**
     * Set by seekContentForDualPlayerAd before its seek is queued, and cleared by the first seek
     * callback that sees it.
     */
    private boolean seekWasForDualPlayer;

    private void setupSeekListener() {
        // For each reported seek: post a seek event, mark seeking, and record the target; then
        // move playback to the start of an ad break if the seek landed inside one; then wait for
        // PLAYING to signal that the seek has ended.
        exoPlayer.addListener(new SeekListener() {
            @Override
            public void onSeek() {
                // Seeks made for dual player ads are not reported, so return early here!
                if (seekWasForDualPlayer) {
                    seekWasForDualPlayer = false;
                    return;
                }
                    store.getRxBus().post(SeekEvent.createSuccessEvent(exoPlayer.getCurrentPosition()));
                    // A seek to position 0 doesn't set the SEEKING status or a stitching target.
                    if (exoPlayer.getCurrentPosition() != 0){
                        store.dispatch(new PlayerStatusUpdatedAction(PlayerStatus.SEEKING));
                        store.dispatchOutboundEvent(PlayerStatusEvent.create(PlayerStatus.SEEKING));
                    }
                    store.dispatch(new SeekStartedAction());
                    if (exoPlayer.getCurrentPosition() != 0){
                        // The target is in whole seconds; for example, 95400 ms becomes 95.
                        store.dispatch(new StitchingSeekTargetDefinedAction((int)exoPlayer.getCurrentPosition()/1000));
                    }
                //Check if the seek landed in an ad break
                Optional<HlsMediaPlaylist> mediaPlaylist = store.getOnce(PlayerState::getContentHlsMediaPlaylist);
                // The ad break check needs the parsed content media playlist; without one, the
                // seek stays where it landed.
                if (mediaPlaylist.isPresent()) {
                    AdBreakExistsAtTimeInPlaylistDetector adBreakDetector = new AdBreakExistsAtTimeInPlaylistDetector(exoPlayer.getCurrentPosition(), mediaPlaylist.get());
                    Long adBreakStart = adBreakDetector.calculate();
                    if (adBreakStart != null) {
                        // Send us to the start of the ad break.
                        Integer adLevel = store.getOnce(state -> state.getResource().getAdLevel());
                        // Only the all-ads and midrolls-only levels move playback to the start of
                        // a break; other levels leave the seek where it is.
                        if (AdLevel.ALL_ADS.getAdLevel() == adLevel || AdLevel.MIDROLLS_ONLY.getAdLevel() == adLevel) {
                            if (!seekWasFromPlayWithSeekToLive) {
                                // Formats the target as hours, minutes and seconds; for example,
                                // 3725000 ms logs as 01:02:05.
                                Timber.i("Seeking to " + String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(adBreakStart),
                                        TimeUnit.MILLISECONDS.toMinutes(adBreakStart) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(adBreakStart)),
                                        TimeUnit.MILLISECONDS.toSeconds(adBreakStart) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(adBreakStart))) + " As it's the beginning of the ad break");
                                seekedDuringAdBreak = true;
                                seek(adBreakStart, false, false);
                            }
                            // Playback resumes inside a break even when the move to its start was
                            // skipped because the seek came from playWithSeekToLive.
                            exoPlayer.setPlayWhenReady(true);
                        }
                    }
                }

                // Seek end is the first time the status becomes PLAYING after this seek; take(1)
                // ends the subscription there. It is kept in seekDisposables so that dispose can
                // cancel it while it is still waiting.
                Disposable disposable = store
                        .updatesTo(PlayerState::getPlayerStatus)
                        .map(playerStatus -> playerStatus == PlayerStatus.PLAYING)
                        .distinctUntilChanged()
                        .filter(isPlaying -> isPlaying)
                        .take(1)
                        .subscribe(isPlaying -> {
                            store.getRxBus().post(SeekEnd.createSuccessEvent());
                            store.dispatch(new SeekEndedAction());
                        });
                seekDisposables.add(disposable);
            }
        });
    }

    private CompositeDisposable seekDisposables = new CompositeDisposable();

    @Override
    public void dispose() {
        // rePlayerListener is set only in registerContentListeners, so it may still be null here.
        if (rePlayerListener != null) {
            rePlayerListener.remove();
        }
        DisposableUtils.dispose(dualPlayerAdManager);
        DisposableUtils.dispose(stitchingAdManager);
        DisposableUtils.dispose(playerGlobalDisposables);
        DisposableUtils.dispose(perAssetDisposables);
        DisposableUtils.dispose(seekDisposables);
    }

    @Override
    public boolean isDisposed() {
        // Tracks only the global composite, so this turns true once dispose has run.
        return playerGlobalDisposables != null && playerGlobalDisposables.isDisposed();
    }

    /**
     * Starts content from the time of the last camera change when the store has one. Otherwise it
     * starts from the resource's start time, or from the sentinel default position when that time
     * is 0 or less. Does nothing without a PlayerView.
     */
    public void playWithSeekToLive() {
        onMainThread(() -> {
            PlayerView playerView = store.getOnce().getPlayerView();
            Resource resource = store.getOnce().getResource();
            if (playerView != null) {
                Optional<Long> timeOfChangeInProgram = store.getOnce(PlayerState::getPreCameraChangedProgramTime);
                if (timeOfChangeInProgram.isPresent()) {
                    seek(timeOfChangeInProgram.get(), false, false);
                } else {
                    int startTime = resource.getStartTime();
                    // startTime is in seconds; for example, 90 becomes a seek to 90000 ms.
                    seek(startTime > 0 ? startTime * 1000 : SEEK_TO_DEFAULT_POS_TIME_REQUESTED, false, false);
                }
                // Set after the seek has been queued but before it runs, so the seek listener sees
                // the flag; onSeek clears it right after seeking.
                seekWasFromPlayWithSeekToLive = true;
                switchPlayerView(exoPlayer, playerView);
                exoPlayer.setPlayWhenReady(true);
            }
        });
    }

    public void play() { // No seek
        onMainThread(() -> {
            PlayerView playerView = store.getOnce().getPlayerView();
            if (playerView != null) {
                switchPlayerView(exoPlayer, playerView);
                exoPlayer.setPlayWhenReady(true);
            }
        });
    }

    /**
     * Queues a runnable onto the Android main thread. The task sits in playerGlobalDisposables
     * until it runs, so dispose cancels pending work; delete removes it without disposing once it
     * has finished or failed.
     */
    private void onMainThread(Runnable runnable) {
        DisposableSingleObserver<Runnable> task = new DisposableSingleObserver<Runnable>() {
            @Override
            public void onSuccess(Runnable r) {
                playerGlobalDisposables.delete(this);
                r.run();
            }

            @Override
            public void onError(Throwable e) {
                playerGlobalDisposables.delete(this);
            }
        };
        playerGlobalDisposables.add(task);
        Single.just(runnable)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(task);
    }

    public void pause() {
        onMainThread(this::onPause);
    }

    public void resume() {
        onMainThread(this::onResume);
    }

    @Deprecated
    public void seek(long timeInMillis) {
        seekWasFromPlayWithSeekToLive = false;
        onMainThread(() -> onSeek(timeInMillis));
    }
    /**
     * Routing: content seeks always target the main player; dual-player seeks target the main
     * player and are hidden from the seek listener; all other seeks target the active player.
     */
    public void seek(long timeInMillis, boolean isContentPlayback, boolean forDualPlayerAdsOnly) {
        if (isContentPlayback) {
            seekContent(timeInMillis);
        } else if (forDualPlayerAdsOnly) {
            seekContentForDualPlayerAd(timeInMillis);
        } else {
            onMainThread(() -> onSeek(timeInMillis));
        }
    }
    @Deprecated
    public void seekContent(long timeInMillis) {
        seekWasFromPlayWithSeekToLive = false;
        onMainThread(() -> onSeek(exoPlayer, timeInMillis));
    }
    @Deprecated
    public void seekContentForDualPlayerAd(long timeInMillis) {
        // Marks the seek so the seek listener ignores it.
        seekWasForDualPlayer = true;
        seekWasFromPlayWithSeekToLive = false;
        onMainThread(() -> onSeek(exoPlayer, timeInMillis));
    }

    /**
     * True while an overlay ad player exists.
     */
    public boolean checkForAdPlayer() {
        return overlayPlayer != null;
    }

    private SimpleExoPlayer getActivePlayer() {
        return overlayPlayer == null ? exoPlayer : overlayPlayer;
    }

    private void onResume() {
        onResume(getActivePlayer());
    }

    private void onResume(SimpleExoPlayer player) {
        // With no player, resume reports a warning, whereas onPause returns silently.
        if (player == null) {
            Timber.e("onResume request failed.");
            store.dispatchOutboundEvent(PlayerWarningEvent.create("Resume Request Failed.  Player Unavailable"));
            return;
        }
        player.setPlayWhenReady(true);
    }

    private void onPause() {
        onPause(getActivePlayer());
    }

    private void onPause(SimpleExoPlayer player) {
        // Pause events are sent only when a player exists to pause.
        if (player == null) {
            return;
        }
        player.setPlayWhenReady(false);
        store.dispatch(new PlayerStatusUpdatedAction(PlayerStatus.PAUSED));
        store.dispatchOutboundEvent(PlayerStatusEvent.create(PlayerStatus.PAUSED));
        store.dispatchOutboundEvent(PauseEvent.createSuccessEvent());
    }

    private void onSeek(long timeInMillis) {
        onSeek(getActivePlayer(), timeInMillis);
    }

    /**
     * Seeks the given player. A seek from inside content back into the stitched preroll is moved
     * to just after the preroll, so the preroll isn't replayed.
     */
    private void onSeek(SimpleExoPlayer player, long timeInMillis) {
        if (player == null) {
            Timber.e("onSeek request failed.  Player not available");
            store.dispatchOutboundEvent(PlayerWarningEvent.create(Constants.NO_PLAYER_AVAILABLE));
            return;
        }
        // With no stitched preroll length, the toggle is -1, and no non-negative target can fall
        // below it.
        Long stitchedAdCueStart = store.getOnce(PlayerState::getStitchedPrerollLength);
        Long togglePosition = stitchedAdCueStart;
        if (stitchedAdCueStart == null) {
            togglePosition = (long)-1;
        }
        // The sentinel always acts on the main player, whichever player was passed in, and skips
        // the preroll rule.
        if (timeInMillis == SEEK_TO_DEFAULT_POS_TIME_REQUESTED) {
            exoPlayer.seekTo(exoPlayer.getCurrentWindowIndex(), C.TIME_UNSET);
            seekWasFromPlayWithSeekToLive = false;
            return;
        }
        // A seek from content back into the stitched preroll lands 1 ms after the preroll instead.
        if (timeInMillis < togglePosition && player.getCurrentPosition() >= togglePosition) {
            timeInMillis = togglePosition + 1;
        }
        player.seekTo(timeInMillis);
        seekWasFromPlayWithSeekToLive = false;
        seekedDuringAdBreak = false;
    }

    /**
     * Convenience overload for a single ad URL with no start position.
     */
    public PreparedExoPlayer createHlsPlayer(String url) {
        List<String> list = new ArrayList<>();
        list.add(url);
        return createHlsPlayer(list, null);
    }

    /**
     * Creates a prepared {@link PreparedExoPlayer} for the given ad urls.
     */
    public PreparedExoPlayer createHlsPlayer(List<String> urls, Long startPositionMS) {

        // Ad players use default adaptive settings, no DRM session manager, and no bitrate cap;
        // they share the bandwidth meter of the last content load.
        TrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
        DefaultTrackSelector overlayTrackSelector = new DefaultTrackSelector(trackSelectionFactory);
        DefaultTrackSelector.Parameters parameters = overlayTrackSelector.getParameters().buildUpon().build();
        RenderersFactory renderersFactory = new DefaultRenderersFactory(context);
        overlayTrackSelector.setParameters(parameters);
        LoadControl loadControl = new DefaultLoadControl();
        String userAgent = Util.getUserAgent(context, "AndroidAdInsertionDemo");
        OkHttpDataSourceFactory okHttpDataSourceFactory = new OkHttpDataSourceFactory(
                httpClient, userAgent, bandwidthMeter);
        ConcatenatingMediaSource mediaSource = new ConcatenatingMediaSource();
        SimpleExoPlayer player = ExoPlayerFactory.newSimpleInstance(context, renderersFactory, overlayTrackSelector,
                loadControl, null, bandwidthMeter);
        // Publishes the content master playlist's languages when tracks change. A missing master
        // playlist shows up as the caught NullPointerException and is reported as a playback
        // error.
        player.addListener(new Player.EventListener() {
            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray tracks) {
                try {
                    List<MasterManifestTag> playlistTags = store.getOnce().getMasterPlaylist().getTags();
                    ArrayList<Pair<String>> availableAudioLangPairs = AudioUtils.getAudioLangPairs(playlistTags);
                    ArrayList<Pair<String>> availableCCLangPairs = CaptionUtils.getCCLangPairs(playlistTags);

                    store.dispatch(new AvailableAudioLangPairsDefinedAction(availableAudioLangPairs));
                    store.dispatch(new AvailableCCLangPairsDefinedAction(availableCCLangPairs));
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    store.dispatchOutboundEvent(PlayBackErrorEvent.Companion.create("Error in track change"));
                    Timber.w("Error in onTracksChanged callback in REPlayer!");
                }
            }
        });
        // The ad listeners are attached before prepare, so the earliest state changes are seen.
        registerAdListeners(player);

        // One URL is prepared directly as an HLS source. Several are joined in order into one
        // concatenating source, and an empty list prepares an empty concatenation.
        if (urls.size() == 1) {
            HlsMediaSource source = prepareAdMediaSource(urls.get(0), okHttpDataSourceFactory);
            player.prepare(source);
            return new PreparedExoPlayer(player, source, startPositionMS);
        }

        for (String url : urls) {
            mediaSource.addMediaSource(prepareAdMediaSource(url, okHttpDataSourceFactory));
        }

        player.prepare(mediaSource);
        return new PreparedExoPlayer(player, mediaSource, startPositionMS);
    }

    /**
     * Builds an HLS source for one ad URL whose playlists are parsed from the ad URL cache when
     * possible.
     */
    private HlsMediaSource prepareAdMediaSource(String url, OkHttpDataSourceFactory okHttpDataSourceFactory) {

        HlsMediaSource.Factory mediaSourceFactory = new HlsMediaSource.Factory(okHttpDataSourceFactory);
        mediaSourceFactory.setPlaylistTrackerFactory(ReHlsPlaylistTracker::new);
        HlsPlaylistParserFactory hlsPlaylistParserFactory = ExoPlayerUtils.hlsPlaylistParserFactoryFrom((uri, inputStream) -> {
            // Any exception from the cache lookup or from parsing the cached text is reported as
            // an HLS parsing error, and the playlist is then parsed from the network stream
            // instead.
            try {
                Timber.tag("Cache").i("CacheGet inside of PlaylistParser.");
                String cachedOverlay = adCallCache.get(uri.toString());
                return new HlsPlaylistParser().parse(uri, new ByteArrayInputStream(cachedOverlay.getBytes()));
            } catch (Exception e) {
                Timber.tag("Cache").i("Cache Get threw from inside of PlaylistParser.");
                store.dispatchOutboundEvent(HlsParsingErrorEvent.Companion.create(e.getMessage()));
                return new HlsPlaylistParser().parse(uri, inputStream);
            }
        });
        mediaSourceFactory.setPlaylistParserFactory(hlsPlaylistParserFactory);
        return mediaSourceFactory.createMediaSource(Uri.parse(url));
    }

    // Attach the player to the player view when it runs on the main looper.
    private void switchPlayerView(Player player, PlayerView playerView) {
        // A player on another looper can't target the view, so that case is logged instead; a null
        // player is ignored without a log.
        if (player != null && player.getApplicationLooper() == Looper.getMainLooper()) {
            PlayerView.switchTargetView(player, null, playerView);
        } else if(player != null) {
            Timber.e("Unable to switch player view due to exo looper assertion failure");
        }
    }

    /**
     * The parameter shadows the field, so inside these listeners exoPlayer means the ad player,
     * not the main content player.
     */
    private void registerAdListeners(final SimpleExoPlayer exoPlayer) {
        exoPlayer.addVideoListener(new VideoListener() {
            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                store.dispatch(new AdVideoSizeChangedAction(width, height));
                store.dispatchOutboundEvent(VideoSizeChangedEvent.createEvent(width, height));
            }
        });

        exoPlayer.addListener(new Player.EventListener() {
            // Per-player buffering state: a buffer counts only after the player has been ready
            // once, so the initial load is never reported as buffering.
            private boolean hasBuffered = false;
            private boolean wasReady = false;
            private long bufferStart = 0;
            private long bufferEnd = 0;

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                if (error.type == ExoPlaybackException.TYPE_SOURCE) {
                    Timber.e("Source error %s", error.getSourceException().getMessage());
                    store.dispatchOutboundEvent(AdErrorEvent.Companion.create("Source error " + error.getSourceException().getMessage()));
                }
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                store.dispatch(new AdStateChangedAction(playWhenReady, playbackState));

                // Current minus buffered position, which is usually zero or negative; for example,
                // 10000 and 25000 give -15000.
                long lag = exoPlayer.getCurrentPosition() - exoPlayer.getBufferedPosition();
                store.dispatch(new SetCurrentBufferAction(lag));
                switch (playbackState) {
                    case Player.STATE_IDLE:
                        break;
                    case Player.STATE_BUFFERING:
                        if (!hasBuffered && wasReady) {
                            store.dispatchOutboundEvent(BufferStartEvent.createSuccessEvent());
                            store.dispatchOutboundEvent(PlaybackStateChangedEvent.createSuccessEvent(Player.STATE_BUFFERING));
                            store.dispatch(new BufferCounterIncrementAction());
                            hasBuffered = true;
                            bufferStart = System.currentTimeMillis();
                        }
                        break;
                    case Player.STATE_READY:
                        bufferEnd = System.currentTimeMillis();
                        if (playWhenReady) {
                            // The play event fires only on the first ready state while
                            // playWhenReady is true. Becoming ready while paused sets wasReady, so
                            // a later start sends no play event.
                            if (!wasReady) {
                                store.dispatchOutboundEvent(PlayEvent.createSuccessEvent());
                            }
                            store.dispatch(new PlayerStatusUpdatedAction(PlayerStatus.PLAYING));
                            store.dispatchOutboundEvent(PlayerStatusEvent.create(PlayerStatus.PLAYING));
                            store.dispatchOutboundEvent(PlayResumeEvent.createEvent());
                        }
                        if (hasBuffered) {
                            store.dispatchOutboundEvent(BufferEndEvent.createSuccessEvent());
                            // Buffer time in whole seconds; for example, a buffer from 1000 to
                            // 2700 ms records 1.
                            long diff = (bufferEnd - bufferStart) / 1000L;
                            store.dispatch(new SetTimeBufferingAction(diff));
                            hasBuffered = false;
                        }
                        wasReady = true;
                        break;
                    case Player.STATE_ENDED:
                        break;
                }
            }
        });
    }

    /**
     * Attaches the content-side listeners, then replaces the previous asset's trackers with new
     * ones bound to this player and to the current ad options.
     */
    private void registerContentListeners(final SimpleExoPlayer exoPlayer) {
        exoPlayer.addListener(rePlayerListener = new REPlayerListener(store, exoPlayer, this));

        exoPlayer.addVideoListener(new VideoListener() {
            @Override
            public void onRenderedFirstFrame() {
                try {
                    // The stored CC state, defaulting to false, is applied on the first rendered
                    // frame, because earlier CC updates were dropped while no player existed.
                    Boolean ccEnabled = store.getOnce(PlayerState::getCCEnabled, false);
                    onCCEnabledChange(ccEnabled);
                } catch (Exception e) {
                    Timber.e(e, "Error setting cc on first video frame");
                }
            }
        });

        exoPlayer.addVideoDebugListener(new com.solroria.adinsertion.exoplayer.VideoListener() {
            @Override
            public void onDroppedFrames(int count, long elapsedMs) {
                // The store accumulates the count, and the event carries that stored total
                // together with the elapsed time.
                store.dispatch(new DroppedFramesAction(count));
                store.dispatchOutboundEvent(
                        DroppedFramesEvent.newEvent(
                                store.getOnce(PlayerState::getDroppedFrames),
                                elapsedMs)
                );
            }
        });

        AdOptions adOptions = store.getOnce(PlayerState::getAdOptions);

        // Dispose the previous asset's disposables before adding the ones for this asset.
        perAssetDisposables.clear();

        // The content info manager takes the dual-player ad manager built in the same load, so it
        // must run after that manager exists.
        perAssetDisposables.add(new ContentPlayerInfoManager(adOptions, exoPlayer, dualPlayerAdManager, store).init());
        perAssetDisposables.add(new FragmentTracker(store));
        perAssetDisposables.add(new SCTETracker(store));
        perAssetDisposables.add(new AdBreakEventManager(httpClient, store).init());
        perAssetDisposables.add(new StitchedAdTracker(store));
        perAssetDisposables.add(new OverlayAdTracker(this, store, httpClient));
        perAssetDisposables.add(new VastTrackingRequestManager(this, store, httpClient));
    }

    public long getMainPlayerPosition(){
        return this.exoPlayer.getCurrentPosition();
    }

    @Override
    public Player getPlayer() {
        return overlayPlayer != null ? overlayPlayer : exoPlayer;
    }

    @Override
    public long getCurrentPosition() {
        // Falls back to 0 when the store has no content info to read.
        long currentPosition = 0;
        try {
            // This returns the content player's position.
            currentPosition = store.getOnce(state -> state.getContentPlayerInfo().getTime());
        } catch (Exception e) {
            Timber.e("Error determining currentPosition");
        }
        return currentPosition;
    }

    @Override
    public long getBufferedPosition() {
        long bufferedPosition = 0;
        try {
            bufferedPosition = store.getOnce(state -> state.getContentPlayerInfo().getBufferedPosition());
        } catch (Exception e) {
            Timber.e("Error determining bufferedPosition");
        }
        return bufferedPosition;
    }

    @Override
    public float getFrameRate() {
        float frameRate = 0;
        // Also publishes the frame rate as the average to the store on each call. When no video
        // format exists, the resulting exception leaves the result at 0.
        try {
            Format format = exoPlayer.getVideoFormat();
            frameRate = format.frameRate;
            store.dispatch(new AvgFrameRateAction(frameRate));
        } catch (Exception e) {
            Timber.e(e, "Error determining FrameRate");
        }
        return frameRate;
    }

    public float getVolume() {
        return exoPlayer.getVolume();
    }

    public void setVolume(float volume) {
        exoPlayer.setVolume(volume);
        // The stored volume is what mute restores when unmuting.
        store.dispatch(new SetVolumeAction(volume));
    }

    public void mute(boolean muted) {
        // Muting sets the player to 0 without storing it, so unmuting returns to the last
        // setVolume value.
        float volume = !muted ? store.<Float>getOnce(PlayerState::getVolume) : 0;
        exoPlayer.setVolume(volume);
    }

    @Override
    public void audioLanguageSelected(String lang) {
        // A false result from the audio utility is reported to the host as a warning; nothing else
        // changes.
        boolean success = AudioUtils.setAudioLang(trackSelector, lang, exoPlayer);
        if (!success) {
            store.dispatchOutboundEvent(PlayerWarningEvent.create("Requested audio lang " + lang + " is not available"));
        }
    }

    @Override
    public void ccLanguageSelected(String lang) {
        boolean success = CaptionUtils.setCaptionsLang(trackSelector, exoPlayer, lang);
        if (!success) {
            store.dispatchOutboundEvent(PlayerWarningEvent.create("Requested cc lang " + lang + " is not available"));
        }
    }

    public void setVideoScalingMode(@C.VideoScalingMode int scalingMode) {
        // Calls before the first load are ignored, and the mode isn't carried over to later
        // players.
        if (exoPlayer != null) {
            exoPlayer.setVideoScalingMode(scalingMode);
        }
    }
}
