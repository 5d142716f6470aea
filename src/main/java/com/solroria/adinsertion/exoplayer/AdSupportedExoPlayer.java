/*
 * Wraps an ExoPlayer-based view in a host FrameLayout and gives callers one facade for playback,
 * ads, captions, audio, cameras and lifecycle. Almost all state lives in one PlayerStateStore.
 * Most public setters dispatch actions to it, and most getters read a snapshot with getOnce,
 * emitting a warning event and returning a default if the read throws. init() builds the player
 * components, which share that store and one OkHttpClient. It also subscribes to store slices, so
 * a new leap response, pending redirect, camera switch, language list or restart flag drives view
 * updates and outbound events. Callers construct the player, apply options or entitlement, call
 * load(), use the playback controls, and finish with close() and destroy().
 */
package com.solroria.adinsertion.exoplayer;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dreamsocket.events.RxBus;
import com.google.android.reexoplayer2.Player;
import com.google.android.reexoplayer2.source.MediaSource;
import com.google.android.reexoplayer2.source.hls.HlsMediaSource;
import com.google.android.reexoplayer2.ui.PlayerView;
import com.solroria.adinsertion.analytics.AnalyticsComponent;
import com.solroria.adinsertion.analytics.ConvivaData;
import com.solroria.adinsertion.auth.PlayerEntitlement;
import com.solroria.adinsertion.components.AuthHandler;
import com.solroria.adinsertion.components.DataSourcesStreamManager;
import com.solroria.adinsertion.components.MediaSourceRequestInterceptor;
import com.solroria.adinsertion.components.NotificationHandingManager;
import com.solroria.adinsertion.components.REPlayer;
import com.solroria.adinsertion.components.ResourceLoader;
import com.solroria.adinsertion.events.AuthErrorEvent;
import com.solroria.adinsertion.events.AvailableCameraNamesEvent;
import com.solroria.adinsertion.events.ForceDisableClosedCaptionsEvent;
import com.solroria.adinsertion.events.InitializationErrorEvent;
import com.solroria.adinsertion.events.LanguagesLoadedEvent;
import com.solroria.adinsertion.events.PlayerClosedEvent;
import com.solroria.adinsertion.events.PlayerErrorEvent;
import com.solroria.adinsertion.events.PlayerStatus;
import com.solroria.adinsertion.events.PlayerStatusEvent;
import com.solroria.adinsertion.events.PlayerWarningEvent;
import com.solroria.adinsertion.exoplayer.datasources.DataSourcesStream;
import com.solroria.adinsertion.exoplayer.datasources.notifications.Notification;
import com.solroria.adinsertion.exoplayer.model.EventConfig;
import com.solroria.adinsertion.exoplayer.model.LiveSources;
import com.solroria.adinsertion.exoplayer.model.SeekableRange;
import com.solroria.adinsertion.exoplayer.util.TimeUtils;
import com.solroria.adinsertion.exoplayeradapter.InMemoryCookieJar;
import com.solroria.adinsertion.exoplayeradapter.R;
import com.solroria.adinsertion.store.AdCueTimeCalculator;
import com.solroria.adinsertion.store.PlayerState;
import com.solroria.adinsertion.store.PlayerStateActions;
import com.solroria.adinsertion.store.PlayerStateStore;
import com.solroria.adinsertion.store.StoreBasedOutboundEventManager;
import com.solroria.adinsertion.store.actions.AuthOverrideTokenSetAction;
import com.solroria.adinsertion.store.actions.BufferCounterResetAction;
import com.solroria.adinsertion.store.actions.CCEnabledStateChangedAction;
import com.solroria.adinsertion.store.actions.ContextUpdatedAction;
import com.solroria.adinsertion.store.actions.DeviceIpDefinedAction;
import com.solroria.adinsertion.store.actions.EventConfigSetAction;
import com.solroria.adinsertion.store.actions.FullScreenDisableAction;
import com.solroria.adinsertion.store.actions.FullScreenEnableAction;
import com.solroria.adinsertion.store.actions.LoadedCameraIdDefinedAction;
import com.solroria.adinsertion.store.actions.PlayerEntitlementSetAction;
import com.solroria.adinsertion.store.actions.PlayerStatusUpdatedAction;
import com.solroria.adinsertion.store.actions.PlayerViewUpdatedEvent;
import com.solroria.adinsertion.store.actions.PreRedirectPidDefinedAction;
import com.solroria.adinsertion.store.actions.SetUsePrimaryCdnSourceAction;
import com.solroria.adinsertion.store.actions.UserProvidedAdOptionsAppliedAction;
import com.solroria.adinsertion.store.actions.UserRequestedAudioLangAction;
import com.solroria.adinsertion.store.actions.UserRequestedCCLangAction;
import com.solroria.adinsertion.store.actions.VideoSourcePlaybackStartedAction;
import com.solroria.adinsertion.util.DeviceUtils;
import com.solroria.androidadinsertion.model.AdOptions;
import com.solroria.androidadinsertion.model.Pair;
import com.solroria.androidadinsertion.model.Resource;
import com.solroria.androidadinsertion.model.VideoSource;
import com.solroria.androidadinsertion.util.DisposableUtils;
import com.solroria.androidadinsertion.util.HlsUtils;
import com.solroria.androidadinsertion.util.Optional;
import com.solroria.androidadinsertion.util.Vector2Int;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.OkHttpClient;

import org.apache.commons.lang3.SerializationUtils;

import timber.log.Timber;

public class AdSupportedExoPlayer {

    /**
     * Public so host code can use the same preference key; no code in this class reads it.
     */
    public static final String AD_PREF_COLLECTION_KEY = "adUrlCache";
    private static final String TAG = AdSupportedExoPlayer.class.getSimpleName();
        private static final String MP3_SNIPPET = "mp3";
    private static final String CLIP_SNIPPET = "m3u";
    private static final String FREEWHEEL = "fw";
    /**
     * Single state container shared by every component built in init() and restartRePlayer(); it
     * also supplies the RxBus that getEventBus() returns.
     */
    private final PlayerStateStore store = new PlayerStateStore();

    private AnalyticsComponent analyticsComponent;

    // Dependencies
    private SharedPreferences preferences;
    private DataSourcesStream dataSourcesStream;
    private AuthHandler authHandler;
    private ImageView fullScreenImage;
    private DataSourcesStreamManager dataSourcesStreamManager;
    private RxBus eventBus;
    private String viewerId;
    private QosPanel qosPanel;
    private REPlayer rePlayer;
    private PlayerView playerView;
    /**
     * Three separate disposable groups; destroy() releases all of them together through
     * DisposableUtils.
     */
    private CompositeDisposable playbackDisposables = new CompositeDisposable();
    private CompositeDisposable dataSourcesDisposables = new CompositeDisposable();
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    private FrameLayout canvas;

    /**
     * Thread-safe holders for values that may be written off the main thread, since store
     * subscriptions without observeOn run on the store's emitting thread.
     */
    private final AtomicReference<String> programStartDateTimeTag = new AtomicReference<>();
    private final AtomicReference<PlaylistType> activePlaylistType = new AtomicReference<>();
    private final AtomicReference<SeekableRange> lastReceivedSeekableRange = new AtomicReference<>();

    // Services & Concerns
    private StoreBasedOutboundEventManager storeBasedOutboundEventManager;
    private ConvivaData convivaData = new ConvivaData();
    private boolean useBuiltinControls = false;
    private boolean enableAdControls = false;
    private boolean isQosPanelInit = false;
    private boolean isQosPanelVisible;
    private UserStateCache userStateCache;
    private PublishSubject<String> eventStream;
    private ResourceLoader resourceLoader;
    private MediaSource mediaSource;
    private NotificationHandingManager notificationHandingManager;
    private Notification lastProcessedNotification;
    private boolean captionsEnabled;
    private boolean pidRedirected = false;
    /**
     * Cleared by close(); getCurrentCamera() does not read this map.
     */
    private Map<String, String> currentCamera = new HashMap<>();
    private Map<String, String> cameraNameMap = new HashMap<>();

    /**
     * Built once in init() and reused by every component, including the instances rebuilt on
     * restart, so they share timeouts, cookies and the request interceptor.
     */
    private OkHttpClient httpClient;
    private LiveSources liveSources;
    private StreamType streamType = StreamType.UNKNOWN;

    /**
     * Inflates the player layout into the given container, then init() reuses that copy (inflating
     * it only if none is attached) and rebinds playerView to it. Saved audio and
     * caption choices are replayed only after init() has built rePlayer and preferences have been
     * read, because the language setters use both.
     */
    public AdSupportedExoPlayer(FrameLayout playerContainer) {

        try {
            this.canvas = playerContainer;
            // Inflated with a null parent and then added, so the layout's root attributes are not
            // applied against the container.
            View view = LayoutInflater.from(canvas.getContext()).inflate(R.layout.ad_supported_exo_player, null);
            canvas.addView(view);

            this.playerView = view.findViewById(R.id.main_player);

            playerView.setUseController(false);
            playerView.setClickable(false);
            playerView.setFocusable(false);
            playerView.setOnClickListener(null);

            // Dispatched here so the store has a Context before init() creates components; the
            // second dispatch after init() sends the same Context again.
            store.dispatch(new ContextUpdatedAction(playerContainer.getContext()));

        } catch (Exception e) {
            // This is our responsibility to catch any errors and handle them internally
            store.dispatchOutboundEvent(InitializationErrorEvent.Companion.create("Unable to bind player to view"));
            // Failures are reported as outbound events instead of thrown; init() still runs and
            // inflates its own copy if the layout never got attached.
            emitWarningEvent("Failed to accept new Canvas for ExoPlayer", e);
        }
        init();

        // Preferences must be read after init() because the language setters called below
        // dereference both rePlayer and preferences.
        preferences = playerContainer.getContext().getSharedPreferences("com.solroria.androidadinsertion", Context.MODE_PRIVATE);
        store.dispatch(new ContextUpdatedAction(playerContainer.getContext()));
        String userSelectedAudioLanguage = preferences.getString("UserSelectedAudioLanguage", null);
        String userSelectedCCLanguage = preferences.getString("UserSelectedCCLanguage", null);

        if (userSelectedAudioLanguage != null) {
            // Replaying the saved choice also writes it back to preferences through
            // audioLanguageSelected, which leaves the stored value unchanged.
            this.audioLanguageSelected(userSelectedAudioLanguage);
        }

        // "NoSelectedLanguage" is the marker setClosedCaptionsLanguage writes for a null or empty
        // language, so it means the user turned captions off rather than never chose.
        if (userSelectedCCLanguage != null && !userSelectedCCLanguage.equals("NoSelectedLanguage")) {
            this.setClosedCaptionsEnabled(true);
            this.setClosedCaptionsLanguage(userSelectedCCLanguage);
        } else if (userSelectedCCLanguage != null) {
            // Passing null here makes setClosedCaptionsLanguage write the same marker again,
            // keeping the saved choice as off.
            this.setClosedCaptionsEnabled(false);
            this.setClosedCaptionsLanguage(null);
        } else {
            // No saved caption preference at all: host code is told to keep captions off without
            // touching store state.
            store.dispatchOutboundEvent(new ForceDisableClosedCaptionsEvent());
        }
    }

    public RxBus getEventBus() {
        return eventBus;
    }

    /**
     * init setups bindings to the video view and sets up the player
     */
    private void init() {
        // Reuses the layout the constructor attached when main_player can be found under canvas,
        // and inflates a fresh copy only when it cannot.
        View root = canvas.findViewById(R.id.main_player) != null ? canvas
                : LayoutInflater.from(canvas.getContext()).inflate(R.layout.ad_supported_exo_player, null);
        if (root != canvas) canvas.addView(root);
        // A new PublishSubject per init; getEventStream() wraps whichever instance is current.
        this.eventStream = PublishSubject.create();
        this.eventBus = store.getRxBus();

        // The status goes into the store and out to listeners as a separate outbound event; other
        // status changes in this class follow the same pair of calls.
        store.dispatch(new PlayerStatusUpdatedAction(PlayerStatus.UNINITIALIZED));
        store.dispatchOutboundEvent(PlayerStatusEvent.create(PlayerStatus.UNINITIALIZED));

        this.qosPanel = root.findViewById(R.id.qos_panel);

        fullScreenImage = root.findViewById(R.id.fullscreen_image);

        // Init HttpClient
        InMemoryCookieJar cookieJar = new InMemoryCookieJar(eventBus);
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.addInterceptor(new MediaSourceRequestInterceptor(store));
        // Connection and read each time out after 8 seconds; retryOnConnectionFailure lets OkHttp
        // retry a request on certain connection failures.
        clientBuilder.connectTimeout(8, TimeUnit.SECONDS);
        clientBuilder.readTimeout(8, TimeUnit.SECONDS);
        clientBuilder.cookieJar(cookieJar);
        clientBuilder.retryOnConnectionFailure(true);
        this.httpClient = clientBuilder.build();

        try {
            this.playerView = root.findViewById(R.id.main_player);

            playerView.setUseController(false);
            playerView.setClickable(false);
            playerView.setFocusable(false);
            playerView.setOnClickListener(null);

            // Components read the PlayerView from state (getDuration does too), so it must be in
            // the store before they are created below.
            this.store.dispatch(new PlayerViewUpdatedEvent(playerView));

        } catch (Exception e) {
            // This is our responsibility to catch any errors and handle them internally
            this.store.dispatchOutboundEvent(InitializationErrorEvent.Companion.create("Unable to bind player to view"));
        }

        // Read once; the same id is passed to every ResourceLoader, including those rebuilt by
        // restartRePlayer.
        viewerId = new UUIDService(canvas.getContext(), store).getAdTrackingId().getValue();

        this.resourceLoader = new ResourceLoader(store, httpClient, viewerId).init();
        // rePlayer is created before analyticsComponent because the analytics component takes it
        // as a constructor argument.
        this.rePlayer = new REPlayer(store, httpClient, canvas.getContext()).init();
        this.dataSourcesStreamManager = new DataSourcesStreamManager(store, httpClient).init();
        this.notificationHandingManager = new NotificationHandingManager(store).init();
        this.authHandler = new AuthHandler(store, httpClient).init();
        this.analyticsComponent = new AnalyticsComponent(store, httpClient, canvas.getContext(), rePlayer).init();
        this.storeBasedOutboundEventManager = new StoreBasedOutboundEventManager(store).init();

        this.userStateCache = new UserStateCache(canvas.getContext(), store);

        // Each leap response update picks a source and marks it as started; this subscription has
        // no observeOn, so it runs on the store's emitting thread.
        compositeDisposable.add(store.updatesTo(PlayerState::getLeapResponse)
                .subscribe(next -> onVideoSourceUpdated()));

        // Only present redirects are passed on, and on the main thread, because
        // onPendingNotification touches views and creates a Handler on the current looper.
        compositeDisposable.add(store.updatesTo(PlayerState::getPendingRedirect)
                .observeOn(AndroidSchedulers.mainThread())
                .filter(Optional::isPresent)
                .map(Optional::get)
                .subscribe(this::onPendingNotification));

        // A camera change re-dispatches the resource (see onLoadedCameraIdChanged) so the load
        // pipeline runs again for the new camera.
        compositeDisposable.add(store
                .updatesTo(PlayerState::getLoadedCameraId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(loadedCameraId -> onLoadedCameraIdChanged()));

        compositeDisposable.add(store.updatesTo(PlayerState::getCameraNameMap)
                .subscribe(this::onAvailableCameras));

        // combineLatest emits only after both lists have emitted at least once, then on every
        // change of either; note the factory takes audio pairs first and caption pairs second.
        Observable<LanguagesLoadedEvent> languagesLoadedObservable = Observable
                .combineLatest(store.updatesTo(PlayerState::getAvailableCCLangPairs), store.updatesTo(PlayerState::getAvailableAudioLangPairs),
                        (ccPairs, audioPairs) -> LanguagesLoadedEvent.create(audioPairs, ccPairs));
        compositeDisposable.add(languagesLoadedObservable.subscribe(this::onLanguagesLoadedDefined));

        // restartRePlayer ignores false values, so the flag only acts when it becomes true.
        compositeDisposable.add(store.updatesTo(PlayerState::getShouldRestart).subscribe(this::restartRePlayer));
    }

    /**
     * Called by both restartRePlayer and destroy; it assumes init() has assigned every component,
     * otherwise the first null one throws.
     */
    private void disposeComponents() {
        this.rePlayer.dispose();
        this.resourceLoader.dispose();
        this.dataSourcesStreamManager.dispose();
        this.notificationHandingManager.dispose();
        this.authHandler.dispose();
        this.analyticsComponent.dispose();
        this.storeBasedOutboundEventManager.dispose();
    }

    /**
     * Builds fresh components on the same store and client, then reloads the current resource if
     * one is set. The previous component instances are disposed before being replaced.
     */
    private void restartRePlayer(boolean shouldRestart) {
        // A false flag does nothing, so each emission of the slice can be passed here unfiltered.
        if (shouldRestart) {
            disposeComponents();
            this.resourceLoader = new ResourceLoader(store, httpClient, viewerId).init();
            this.rePlayer = new REPlayer(store, httpClient, canvas.getContext()).init();
            this.dataSourcesStreamManager = new DataSourcesStreamManager(store, httpClient).init();
            this.notificationHandingManager = new NotificationHandingManager(store).init();
            this.authHandler = new AuthHandler(store, httpClient).init();
            this.analyticsComponent = new AnalyticsComponent(store, httpClient, canvas.getContext(), rePlayer).init();
            this.storeBasedOutboundEventManager = new StoreBasedOutboundEventManager(store).init();
            Resource resource = store.getOnce(PlayerState::getResource);
            if (resource != null) {
                // load() runs the resource through userStateCache again and re-initialises the QoS
                // panel, just as a caller's load would.
                this.load(resource);
            }
        }
    }

    private void emitWarningEvent(String message, Throwable e) {
        store.dispatchOutboundEvent(PlayerWarningEvent.create(message, e));
    }

    private void onLoadedCameraIdChanged() {
        try {
            // Deep-copies the current resource through Java serialization, so the dispatched
            // ResourceUpdated carries a separate object from the one held in state.
            Resource resource = SerializationUtils.clone(store.getOnce(PlayerState::getResource));
            store.dispatch(new PlayerStateActions.ResourceUpdated(resource));
        } catch (Exception e) {
            // Failures here are only logged, not sent as outbound warnings.
            Timber.e(e, "Error handling onLoadedCameraIdChanged");
        }
    }

    private void onLanguagesLoadedDefined(LanguagesLoadedEvent languagesLoadedEvent) {
        store.dispatchOutboundEvent(languagesLoadedEvent);
    }

    private void onAvailableCameras(Map<String, String> cameraNameMap) {
        store.dispatchOutboundEvent(AvailableCameraNamesEvent.createEvent(cameraNameMap));
    }

    public String getCurrentPid() {
        try {
            // A missing resource throws inside the chain and ends in the catch, which reports a
            // missing PID and returns an empty string.
            return store.getOnce().getResource().getPid();
        } catch (Exception e) {
            store.dispatchOutboundEvent(InitializationErrorEvent.Companion.create("Missing PID"));
            emitWarningEvent("Failed to get current pid", e);
            return "";
        }
    }

    private void onPendingNotification(Notification notification) {
        // Looked up through canvas each time, so it works with whichever layout copy is attached.
        TextView notificationMessage = canvas.findViewById(R.id
                .notification_message);
        notificationMessage.setText(notification.getText());
        // The message starts 100 pixels below its resting place and slides up to 0 with an
        // anticipate-overshoot curve over 300 ms.
        notificationMessage.setTranslationY(100f);
        // The previous notification faded the view out, so make it opaque again
        notificationMessage.setAlpha(1f);
        notificationMessage.setVisibility(View.VISIBLE);
        notificationMessage.animate().translationY(0f).setInterpolator(new AnticipateOvershootInterpolator()).setDuration(300l).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Three seconds after the slide-in ends, the message slides back down 100 pixels
                // and fades to transparent over 300 ms; the Handler uses the main looper because
                // this runs on the main thread.
                new Handler().postDelayed(() ->
                                notificationMessage.animate().translationY(100f).alpha(0f).setDuration(300), 3000);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        // One-shot watcher per notification: when the pending redirect clears, the message is
        // hidden and take(1) completes the subscription, which stays in compositeDisposable until
        // destroy().
        compositeDisposable.add(store.updatesTo(PlayerState::getPendingRedirect)
                .filter(it -> !it.isPresent())
                .take(1)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(it -> notificationMessage.setVisibility(View.INVISIBLE)));
    }

    public Flowable<String> getEventStream() {
        // LATEST keeps only the newest unconsumed value when a slow subscriber falls behind,
        // instead of buffering or failing.
        return eventStream.toFlowable(BackpressureStrategy.LATEST);
    }

    public void setPlayerEntitlement(PlayerEntitlement entitlement) {
        try {
            store.dispatch(new PlayerEntitlementSetAction(entitlement));
        } catch (Exception e) {
            // A failure is reported both as an auth error and as a generic warning.
            store.dispatchOutboundEvent(AuthErrorEvent.createAuthErrorEvent("Failed to set player entitlement"));
            emitWarningEvent("Failed to set player entitlement", e);
        }
    }

    public Player getPlayer() {
        try {
            // Returns null when there is no view or no attached player, and after destroy() has
            // cleared playerView.
            return playerView == null ? null : playerView.getPlayer();
        } catch (Exception e) {
            emitWarningEvent("Failed to get ExoPlayer Player object", e);
        }
        return null;
    }

    public void setActivationState(boolean active) {
        try {
            // On resume the analytics hook runs before playback is restored; on pause playback
            // stops before the analytics hook, so the pause is recorded while it is still active.
            if (active) {
                Timber.i("lifecycleActivityResumed");
                resumeAnalytics();
                // Restores the play state saved at the last pause; if no pause came first the
                // memento is false and the player stays paused.
                setActivePlayerState(wasPlayingOnPauseMemento);
            } else {
                // Must be captured before setActivePlayerState(false), otherwise it would always
                // record false.
                wasPlayingOnPauseMemento = getActivePlayerState();
                Timber.i("lifecycleActivityPaused, saving play state %s", wasPlayingOnPauseMemento);
                setActivePlayerState(false);
                stopAnalytics();
            }
        } catch (Exception e) {
            emitWarningEvent("Failed to set activation state", e);
        }

    }

    public boolean getActivePlayerState() {
        try {
            if (playerView == null) {
                return false;
            }
            Player player = playerView.getPlayer();
            // Reports play-when-ready rather than whether frames are moving, so a buffering player
            // with playWhenReady set counts as active.
            return player == null ? false : player.getPlayWhenReady();
        } catch (Exception e) {
            emitWarningEvent("Failed to get active player state", e);
        }
        return false;
    }

    public String getAdClickthroughUrl() {
        try {
            return store.getOnce(PlayerState::getCurrentAdClickthroughUrl);
        } catch (Exception e) {
            emitWarningEvent("Failed to get AdClickthroughUrl", e);
        }
        return "";
    }

    /**
     * Silently does nothing when either the view or its player is missing.
     */
    private void setActivePlayerState(boolean playWhenReady) {
        if (playerView != null) {
            Player player = playerView.getPlayer();
            if (player != null) player.setPlayWhenReady(playWhenReady);
        }
    }

    /**
     * The Disposable returned by subscribe is not stored, which is the lint check being
     * suppressed; destroy() therefore cannot cancel it.
     */
    @SuppressLint("CheckResult")
    public void setAdOptions(AdOptions adOptions) {
        try {
            UUIDService uuidService = new UUIDService(canvas.getContext(), store);
            // Only the first emitted id is used; the options are filled with the id and the view's
            // current size before being dispatched.
            uuidService.getAdTrackingId().take(1).subscribe(uuid -> {
                adOptions.setUuid(uuid);
                // Android reports a width and height of 0 until the view has been laid out, so
                // calling this before layout sends 0 by 0.
                adOptions.setPlayerDimensions(playerView.getWidth(), playerView.getHeight());
                store.dispatch(new UserProvidedAdOptionsAppliedAction(adOptions));
            });
        } catch (Exception e) {
            emitWarningEvent("Failed to set AdOptions", e);
        }
    }

    public void setEventConfig(EventConfig eventConfig) {
        try {
            store.dispatch(new EventConfigSetAction(eventConfig));
        } catch (Exception e) {
            emitWarningEvent("Failed to set event config", e);
        }
    }

    public void setLiveSources(LiveSources sources) {
        // Only stored on this object; nothing is dispatched to the store.
        this.liveSources = sources;
    }

    public boolean useBuiltinControls() {
        return useBuiltinControls;
    }

    public boolean enableAdControls() {
        return enableAdControls;
    }

    public void acceptAuthTokenOverride(String token) {
        try {
            store.dispatch(new AuthOverrideTokenSetAction(token));
        } catch (Exception e) {
            emitWarningEvent("Failed to accept auth token override", e);
        }
    }

    public boolean isQosPanelVisible() {
        return isQosPanelVisible;
    }

    public void play() {
        try {
            this.rePlayer.resume();
        } catch (Exception e) {
            emitWarningEvent("Failed to play", e);
        }
    }

    public void pause() {
        try {
            // Stream data is saved together with whether an ad is currently playing, before the
            // player pauses.
            userStateCache.saveStreamData(this.isPlayingAd());
            this.rePlayer.pause();
        } catch (Exception e) {
            emitWarningEvent("Failed to pause", e);
        }
    }

    public void seek(long seekPoint) {
        try {
            // Callers pass whole seconds, converted to milliseconds, so 90 becomes 90000.
            rePlayer.seek(TimeUtils.secondsToMillis(seekPoint), false, false);
        } catch (Exception e) {
            emitWarningEvent("Failed to seek", e);
        }
    }

    public boolean isPlayingAd() {
        try {
            // An ad counts as playing whenever the store holds a current ad, whatever the player's
            // play state is.
            return store.getOnce(PlayerState::getCurrentAd).isPresent();
        } catch (Exception e) {
            emitWarningEvent("Failed determining isPlayingAd", e);
            Timber.e(e, "Error determining isPlayingAd");
            return false;
        }
    }

    public boolean isClosedCaptionsEnabled() {
        try {
            return store.getOnce(PlayerState::getCCEnabled);
        } catch (Exception e) {
            emitWarningEvent("Failed to get is close captions enabled", e);
        }
        return false;
    }

    public boolean isPlaying() {
        try {
            // True if either the content player or the overlay player reports playing.
            return store.getOnce(PlayerState::getContentPlayerState).isPlaying()
                    || store.getOnce(PlayerState::getOverlayPlayerState).isPlaying();
        } catch (Exception e) {
            emitWarningEvent("Failed to get isPlaying", e);
            return false;
        }
    }

    public void close() {
        try {
            // Listeners hear the close first, then the TERMINATED status; components stay alive
            // until destroy().
            store.dispatchOutboundEvent(new PlayerClosedEvent());
            store.dispatch(new PlayerStatusUpdatedAction(PlayerStatus.TERMINATED));
            store.dispatchOutboundEvent(PlayerStatusEvent.create(PlayerStatus.TERMINATED));
            cameraNameMap.clear();
            currentCamera.clear();

            // getPlayer() is called twice; it returns null instead of throwing, so the guard
            // covers a missing view.
            if (getPlayer() != null)
                getPlayer().stop();
        } catch (Exception e) {
            emitWarningEvent("Failed to close", e);
        }
    }

    public void toggleQOSPanel(Boolean enable) {
        // Unboxes the Boolean, so a null argument throws; GONE also removes the panel from layout,
        // unlike INVISIBLE.
        if (enable) {
            qosPanel.setVisibility(View.VISIBLE);
        } else {
            qosPanel.setVisibility(View.GONE);
        }
    }

    public void destroy() {
        try {
            if (dataSourcesStream != null) dataSourcesStream.dispose();
            // The panel is cleaned up before its reference is dropped, since cleanUp cannot be
            // reached afterwards.
            if (qosPanel != null) qosPanel.cleanUp();
            if (playerView != null)
                playerView = null;
            if (qosPanel != null)
                qosPanel = null;
            // After this call the component fields still reference disposed instances, and
            // playback methods on this object should no longer be used.
            disposeComponents();
            this.compositeDisposable.dispose();
            // Disposes compositeDisposable again together with the other two groups; disposing an
            // already disposed group has no effect.
            DisposableUtils.dispose(compositeDisposable, dataSourcesDisposables, playbackDisposables);

        } catch (Exception e) {
            emitWarningEvent("Failed to destroy", e);
        }
    }

    public float getCurrentPosition() {
        try {
            // Content time in milliseconds becomes seconds, so 12500 ms returns 12.5; ad playback
            // is not included because only content player info is read.
            return TimeUtils.millisToSecondsAsFloat(store.getOnce(PlayerState::getContentPlayerInfo).getTime());
        } catch (Exception e) {
            emitWarningEvent("Failed to get current position", e);
        }
        return 0.f;
    }

    public float getAbsolutePosition() {
        try {
            // Start of the program from the first program-date-time tag; if that fails
            // getStartDateTime returns 0 and the result falls back to plain content time.
            long dateStart = getStartDateTime();
            Long currentTimeInfoInMillis = store.getOnce(PlayerState::getContentPlayerInfo).getTime();
            if (currentTimeInfoInMillis == null) {
                currentTimeInfoInMillis = 0L;
            }
            // Wall-clock position in seconds: a start of 1000000 ms plus 2500 ms of content gives
            // 1002.5.
            return TimeUtils.millisToSecondsAsFloat(dateStart + currentTimeInfoInMillis);
        } catch (Exception e) {
            emitWarningEvent("Failed to get absolute position", e);
        }
        return 0.f;
    }

    public float getCurrentTimeFromContentTime(float contentTime) {
        // Uses the raw values of the pre-resolved cue map, or none when the store has no map, with
        // the stitched preroll defaulting to 0.
        Map adCues = store.getOnce(PlayerState::getPreResolvedAdCues, new HashMap<>());
        Collection cues = adCues.values();
        long prerollLength = store.getOnce(PlayerState::getStitchedPrerollLength, 0L);
        // The float is truncated toward zero before the calculation, so 12.9 is passed as 12.
        return AdCueTimeCalculator.Companion.calculateCurrentTime(prerollLength, cues, (long) contentTime);
    }

    public float getContentTimeFromCurrentTime(float currentTime) {
        Map adCues = store.getOnce(PlayerState::getPreResolvedAdCues, new HashMap<>());
        Collection cues = adCues.values();
        long prerollLength = store.getOnce(PlayerState::getStitchedPrerollLength, 0L);
        // Inverse of getCurrentTimeFromContentTime, built from the same cue values and preroll
        // length.
        return AdCueTimeCalculator.Companion.calculateContentTime(prerollLength, cues, (long) currentTime);
    }

    public Map<String, String> getCurrentCamera() {
        return new HashMap<>();
    }

    public List<VideoSource> getAvailableCameras() {
        try {
            List<VideoSource> cameras = store.getOnce(PlayerState::getCameras);
            // A missing camera list becomes an immutable empty list, so callers must not add to
            // it.
            return cameras == null ? Collections.emptyList() : cameras;
        } catch (Exception e) {
            emitWarningEvent("Failed to get available cameras", e);
        }

        return Collections.emptyList();
    }

    public void loadCameraId(String id) {
        try {
            Timber.i("Attempting to set the camera live id now.... id = %s", id);
            // Defaults to 0 when the store supplies no content time.
            Long simpleTime = store.getOnce(playerState ->
                    playerState.getContentPlayerInfo().getTime(), 0L);
            Long startTime = store.getOnce(PlayerState::getStitchedPrerollLength);
            long adjustedSimpleTime;
            if (startTime != null) {
                // Removes any stitched preroll so the camera switch resumes at the same content
                // point: 95000 ms with a 15000 ms preroll gives 80000 ms.
                adjustedSimpleTime = simpleTime - startTime;
            } else {
                adjustedSimpleTime = simpleTime;
            }

            // Recorded before the switch so the pid in use before the redirect stays in state; a
            // missing active source throws here and nothing is dispatched.
            String activePID = store.getOnce(playerState -> playerState.getActiveVideoSource().getPid());
            store.dispatch(new PreRedirectPidDefinedAction(activePID));
            // Playback pauses before the new camera id goes out; that dispatch reaches
            // onLoadedCameraIdChanged and determineWhichVideoSourceToPlay through the store
            // subscriptions.
            this.rePlayer.pause();
            LoadedCameraIdDefinedAction actionCamera = new LoadedCameraIdDefinedAction(id, adjustedSimpleTime);
            store.dispatch(actionCamera);

        } catch (Exception e) {
            emitWarningEvent("Failed to load live camera", e);
        }
    }

    public float getDuration() {
        try {
            // Reads the duration through the PlayerView held in state rather than the local field;
            // a missing view or player throws and returns 0.
            return TimeUtils.millisToSecondsAsFloat(this.store.getOnce(playerState -> playerState.getPlayerView().getPlayer().getDuration()));
        } catch (Exception e) {
            emitWarningEvent("Failed to get duration", e);
            return 0.f;
        }
    }

    public String getPlaybackState() {
        try {
            // Lower-cased name of the content player's playback state enum, or "unknown" if that
            // read fails.
            return store.getOnce(PlayerState::getContentPlayerState).playbackState.toString().toLowerCase();
        } catch (Exception e) {
            emitWarningEvent("Failed to get playback state", e);
        }
        return "unknown";
    }

    public SeekableRange getSeekableRange() {
        try {
            // Returns a zero-length range at 0 until a range has been stored.
            return lastReceivedSeekableRange.get() != null ? lastReceivedSeekableRange.get() : new SeekableRange(0, 0);
        } catch (Exception e) {
            emitWarningEvent("Failed to get seekable range", e);
            return new SeekableRange(0, 0);
        }
    }

    public long getStartDateTime() {
        try {
            // Program date time in milliseconds, taken from the first PDT tag recorded in state.
            return HlsUtils.getProgramDateTime(store.getOnce(PlayerState::getFirstPdtTag));
        } catch (Exception e) {
            emitWarningEvent("Failed to get start date time", e);
            return 0;
        }
    }

    public int getVideoHeight() {
        try {
            // A missing content size throws on the field access and is reported as a warning,
            // returning 0; the same holds for getVideoWidth.
            Vector2Int contentSize = store.getOnce(PlayerState::getContentSize);
            return contentSize.y;
        } catch (Exception e) {
            emitWarningEvent("Failed to get video height", e);
            return 0;
        }
    }

    public int getVideoWidth() {
        try {
            return store.getOnce(PlayerState::getContentSize).x;
        } catch (Exception e) {
            emitWarningEvent("Failed to get video width", e);
            return 0;
        }
    }

    public void setClosedCaptionsEnabled(boolean enabled) {
        try {
            store.dispatch(new CCEnabledStateChangedAction(enabled));
        } catch (Exception e) {
            emitWarningEvent("Failed to set Closed Captions enabled", e);
        }
    }

    public void setClosedCaptionsLanguage(String language) {
        try {
            Timber.i("Selected cc language from the user: %s", language);
            // Updates the store, the active player and the saved preference in that order; if the
            // player call throws, the preference is not written.
            store.dispatch(new UserRequestedCCLangAction(language));
            rePlayer.ccLanguageSelected(language);
            SharedPreferences.Editor editor = preferences.edit();
            // Both null and empty language are saved as the "NoSelectedLanguage" marker that the
            // constructor treats as captions off.
            if (language == null || language.isEmpty()) {
                editor.putString("UserSelectedCCLanguage", "NoSelectedLanguage");
            } else {
                editor.putString("UserSelectedCCLanguage", language);
            }
            // apply() writes to disk in the background without reporting failure.
            editor.apply();
        } catch (Exception e) {
            emitWarningEvent("Failed to set Closed Captions Language", e);
        }
    }

    public void audioLanguageSelected(String language) {
        try {
            store.dispatch(new UserRequestedAudioLangAction(language));
            rePlayer.audioLanguageSelected(language);
            SharedPreferences.Editor editor = preferences.edit();
            // Android treats a null string here as removing the key, so the constructor will not
            // replay an audio choice next time.
            editor.putString("UserSelectedAudioLanguage", language);
            editor.apply();
        } catch (Exception e) {
            emitWarningEvent("Failed to set Audio Language", e);
        }
    }

    public List<Pair<String>> getAvailableClosedCaptionsLanguagePairs() {
        try {
            List<Pair<String>> list = store.getOnce(PlayerState::getAvailableCCLangPairs, Collections.emptyList());
            // Copies the store's list so callers can change the result without altering state.
            return new ArrayList<>(list);
        } catch (Exception e) {
            emitWarningEvent("Failed to get available closed captioning language pairs", e);
            Timber.e(e, "Error getting available CC languages");
            return new ArrayList<>();
        }
    }

    public List<Pair<String>> getAvailableAudioLanguagePairs() {
        try {
            List<Pair<String>> list = store.getOnce(PlayerState::getAvailableAudioLangPairs, Collections.emptyList());
            return new ArrayList<>(list);
        } catch (Exception e) {
            emitWarningEvent("Failed to get available audio language pairs", e);
            Timber.e(e, "Error getting available languages");
            return new ArrayList<>();
        }
    }

    public String getCurrentAudioLanguage() {
        try {
            // An unset request reads as an empty string; the slice is read twice, once for the
            // check and once for the value.
            return store.getOnce(PlayerState::getUserRequestedAudioLang) == null ? "" : store.getOnce(PlayerState::getUserRequestedAudioLang);
        } catch (Exception e) {
            emitWarningEvent("Failed to get current audio language", e);
        }
        return "";
    }

    public String getCurrentClosedCaptionLanguage() {
        try {
            Optional<String> currentLang = store.getOnce(PlayerState::getUserRequestedCCLang);
            // Caption language comes back as an Optional, unlike audio language, and an empty one
            // becomes "".
            return currentLang.isPresent() ? currentLang.get() : "";
        } catch (Exception e) {
            emitWarningEvent("Failed to get current closed caption language", e);
        }
        return "";
    }

    public void enteringFullscreen() {
        try {
            store.dispatch(new FullScreenEnableAction());
        } catch (Exception e) {
            emitWarningEvent("Failed to enter fullscreen", e);
        }
    }

    public void exitingFullScreen() {
        try {
            store.dispatch(new FullScreenDisableAction());
        } catch (Exception e) {
            emitWarningEvent("Failed to exit fullscreen", e);
        }
    }

    public float getVolume() {
        // Not wrapped in try/catch like most getters, so a failure in rePlayer reaches the caller.
        return rePlayer.getVolume();
    }

    public void setVolume(float volume) {
        float clipped = volume;
        // Clamps to the range 0 to 1: -0.2 becomes 0, 1.4 becomes 1 and 0.35 passes through; NaN
        // fails both checks and is passed on unchanged.
        if (volume <= 0) {
            clipped = 0.0f;
        } else if (volume >= 1.f) {
            clipped = 1.f;
        }
        rePlayer.setVolume(clipped);
    }

    public void mute(boolean value) {
        rePlayer.mute(value);
    }

    public StreamType getStreamType() {
        return streamType;
    }

    public void seekToLive() {
        rePlayer.seekToLive();
    }

    public long getDroppedFrames() {
        try {
            Long frames = store.getOnce(PlayerState::getDroppedFrames);
            return frames != null ? frames : 0;
        } catch (Exception e) {
            emitWarningEvent("Failed to get dropped frames", e);
            return 0;
        }
    }

    public long getBitrate() {
        try {
            Long bitrate = store.getOnce(PlayerState::getBitrate);
            return bitrate != null ? bitrate : 0;
        } catch (Exception e) {
            emitWarningEvent("Failed to get bitrate", e);
            return 0;
        }
    }

    private void onVideoSourceUpdated() {
        // Nothing is dispatched when no source can be chosen, so playback does not start.
        VideoSource src = determineWhichVideoSourceToPlay();
        if (src != null) {
            this.store.dispatch(new VideoSourcePlaybackStartedAction(src));
        }
    }

    /**
     * A camera id takes priority when it matches a camera (case-insensitive). If there are no
     * cameras, it falls back to the first CDN source, or null when there are none. An
     * unmatched id reports errors and then falls back to the first CDN source, or null when there
     * are none.
     */
    private VideoSource determineWhichVideoSourceToPlay() {
        String cameraLiveId = this.store.getOnce(PlayerState::getLoadedCameraId);
        if (cameraLiveId != null) {
            List<VideoSource> cameras = store.getOnce(PlayerState::getCameras);
            if (cameras == null) {
                // Also assumes the CDN source list itself is not null, since isEmpty is called on
                // it.
                List<VideoSource> cdnSources = store.getOnce(PlayerState::getWeightedMultiCdnSources);
                return cdnSources.isEmpty() ? null : cdnSources.get(0);
            }
            for (VideoSource src : cameras) {
                // Cameras with a null or empty id are skipped; the comparison ignores case, so
                // "CAM2" matches "cam2".
                if (src.getId() != null && !src.getId().isEmpty() && src.getId().equalsIgnoreCase(cameraLiveId)) {
                    return src;
                }
            }
            Timber.w("Camera id specified but camera not found in leap response");
            // The mismatch is reported both as a warning and as an initialization error before
            // falling through to the CDN sources.
            this.store.dispatchOutboundEvent(PlayerWarningEvent.create("Camera id specified but camera not found in leap response"));
            this.store.dispatchOutboundEvent(InitializationErrorEvent.Companion.create("Invalid leap config: Camera id specified but camera not found in leap"));
        }

        List<VideoSource> sources = this.store.getOnce(PlayerState::getWeightedMultiCdnSources);
        if (sources.isEmpty()) {
            return null;
        }
        return sources.get(0);
    }

    public void load(HlsMediaSource mediaSource, byte[] key) {
        // Offline path: skips the Resource pipeline entirely and hands the prepared HLS source and
        // key straight to rePlayer.
        this.store.dispatch(new PlayerStatusUpdatedAction(PlayerStatus.INITIALIZING));
        this.store.dispatchOutboundEvent(PlayerStatusEvent.create(PlayerStatus.INITIALIZING));
        this.mediaSource = mediaSource;
        this.rePlayer.prepareOfflineMediaSource(mediaSource, key);

        // Unlike load(Resource), there is no null check on the panel, so calling this after
        // destroy() throws.
        this.qosPanel.init(this.store.getRxBus(), this.store);
    }

    public void load(Resource nextResource) {
        // The cache may replace the caller's resource; everything below uses the value it returns,
        // which may be null.
        final Resource resource = userStateCache.updateResource(nextResource);

        this.store.dispatch(new PlayerStatusUpdatedAction(PlayerStatus.INITIALIZING));
        this.store.dispatchOutboundEvent(PlayerStatusEvent.create(PlayerStatus.INITIALIZING));

        // Reads the current choice, true when unset, and dispatches it back so the flag is always
        // set explicitly in state.
        boolean usePrimarySource = store.getOnce(PlayerState::getUsePrimaryCdnSource, true);
        this.store.dispatch(new SetUsePrimaryCdnSourceAction(usePrimarySource));
        this.store.dispatch(new BufferCounterResetAction());

        if (resource != null) {
            // A null resource skips this whole block but still reaches QoS panel init below.
            this.store.dispatch(new DeviceIpDefinedAction(resource.getIp()));
            if (resource.getPlatform() != null) {
                try {
                    // Overwrites the resource's device platform with the kind detected from the
                    // Context before the resource is dispatched.
                    resource.withDevicesPlatform(DeviceUtils.deviceKind(canvas.getContext()));
                    PlayerStateActions.ResourceUpdated updateResource = new PlayerStateActions.ResourceUpdated(resource);
                    this.store.dispatch(updateResource);
                } catch (Exception e) {
                    // A failure while stamping or dispatching is reported, but loading still
                    // continues to QoS panel init.
                    this.store.dispatchOutboundEvent(InitializationErrorEvent.Companion.create("Could not load resource"));
                    emitWarningEvent("Failed to load resource", e);
                }

            } else {
                this.store.dispatchOutboundEvent(InitializationErrorEvent.Companion.create("Missing required options: platform resource"));
                this.store.dispatchOutboundEvent(PlayerErrorEvent.newInstance("Resource must have platform set! See com.solroria.androidadinsertion.model.Resource#withPlatform and com.solroria.androidadinsertion.DeviceKind"));
                // Without a platform the load stops here; the QoS panel is not initialized and no
                // ResourceUpdated is dispatched.
                return;
            }
        }

        // qosPanel is null after destroy(), so a late load() returns here.
        if (this.qosPanel == null) return;

        this.qosPanel.init(this.store.getRxBus(), this.store);
    }

    private boolean isPlayerEntitlementRequired(EventConfig eventConfig, LiveSources liveSources) {
        // Both parameters are ignored; the result depends only on whether a notification has been
        // recorded.
        return this.lastProcessedNotification != null;
    }

    public void setResizeMode(int resizeMode) {
        if (playerView != null)
            this.playerView.setResizeMode(resizeMode);
    }

    public void setVideoScalingMode(int videoScalingMode) {
        // A no-op until init() has created rePlayer.
        if (rePlayer != null) {
            rePlayer.setVideoScalingMode(videoScalingMode);
        }
    }

    public float getFrameRate() {
        return 0.f;
    }

    public int getPlaybackRate() {
        return 1;
    }

    /**
     * Package-private and false at start; written only when setActivationState(false) runs and
     * read when setActivationState(true) runs.
     */
    boolean wasPlayingOnPauseMemento = false;

    public void resumeAnalytics() {}
    public void stopAnalytics() {}
}
