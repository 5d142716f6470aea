/*
 * Holds the mutable session state that the player's components share: requested and applied audio
 * and caption languages, camera and CDN choices, authorization and entitlement results, ad cue, ad
 * break and VAST ad bookkeeping, preroll data, the content and ad manifests, and buffering and
 * frame statistics. It does no work of its own beyond storage, so other code reads and writes it
 * through plain getters and setters, and collections and objects are handed out by reference. A
 * change made through a returned map or list is therefore seen by every other holder of this
 * instance. The constructor seeds most collections, the two player state and time-info pairs, zero
 * sizes, full volume and an uninitialized status, so early readers get empty values instead of
 * null. Preroll data, manifests, sources and auth results stay null until set, and several getters
 * wrap such nullable fields in the library's Optional or narrow the untyped manifests to HLS
 * types.
 */
package com.solroria.adinsertion.store;

import android.annotation.SuppressLint;
import android.content.Context;

import com.google.android.reexoplayer2.ExoPlayer;
import com.google.android.reexoplayer2.source.hls.HlsManifest;
import com.google.android.reexoplayer2.source.hls.playlist.HlsMediaPlaylist;
import com.google.android.reexoplayer2.ui.PlayerView;
import com.solroria.adinsertion.analytics.ConvivaData;
import com.solroria.adinsertion.auth.NbcMultiCdnAuthResponse;
import com.solroria.adinsertion.auth.NbcsAuthPayload;
import com.solroria.adinsertion.auth.PlayerEntitlement;
import com.solroria.adinsertion.components.ads.live.AdBreak;
import com.solroria.adinsertion.components.ads.live.AdStitcherState;
import com.solroria.adinsertion.components.ads.live.DemuxedStreamTypeMap;
import com.solroria.adinsertion.events.NotificationEvent;
import com.solroria.adinsertion.events.PlayerStatus;
import com.solroria.adinsertion.exoplayer.datasources.affiliates.Affiliate;
import com.solroria.adinsertion.exoplayer.datasources.dma.Dma;
import com.solroria.adinsertion.exoplayer.datasources.notifications.Notification;
import com.solroria.adinsertion.exoplayer.model.EventConfig;
import com.solroria.adinsertion.exoplayer.model.SeekableRange;
import com.solroria.adinsertion.exoplayer.model.VideoSourceResponse;
import com.solroria.adinsertion.exoplayer.multicdn.MultiCdnData;
import com.solroria.adinsertion.store.models.ExoPlayerHlsSegmentData;
import com.solroria.adinsertion.store.models.ExoPlayerState;
import com.solroria.adinsertion.store.models.ExoPlayerTimeInfo;
import com.solroria.androidadinsertion.model.AdCue;
import com.solroria.androidadinsertion.model.AdOptions;
import com.solroria.androidadinsertion.model.MasterPlaylist;
import com.solroria.androidadinsertion.model.Pair;
import com.solroria.androidadinsertion.model.PreparedAdEvent;
import com.solroria.androidadinsertion.model.PsshInfo;
import com.solroria.androidadinsertion.model.ResolvedAdCue;
import com.solroria.androidadinsertion.model.Resource;
import com.solroria.androidadinsertion.model.ScheduledAdEvent;
import com.solroria.androidadinsertion.model.VideoSource;
import com.solroria.androidadinsertion.model.adprovider.adsmodule.AdsModuleData;
import com.solroria.androidadinsertion.model.leap.FragSchema;
import com.solroria.androidadinsertion.model.vast.Ad;
import com.solroria.androidadinsertion.model.vast.Wrapper;
import com.solroria.androidadinsertion.model.vmap.Vmap;
import com.solroria.androidadinsertion.util.Optional;
import com.solroria.androidadinsertion.util.ScteTagInfo;
import com.solroria.androidadinsertion.util.Vector2Int;
import com.solroria.scte35.SpliceInfoSection;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Declared Serializable with no transient fields, so default serialization would cover every field
 * below, including the view, player and context references.
 */
public class PlayerState implements Serializable {

    /**
     * Each pair keeps what the user asked for apart from what is currently applied; nothing in
     * this class keeps the two in step, so the code that applies a track must update the applied
     * value itself.
     */
    private String userRequestedAudioLang, audioLang, userRequestedCCLang, ccLang;
    private boolean CCEnabled;
    private String preRedirectPid;
    /**
     * Starts at 1.0f from the constructor, not at the float default of 0, so a fresh state reads
     * as full volume.
     */
    private float volume;
    /**
     * Raw-typed, so key and value types are not checked at compile time and readers must cast what
     * they take out.
     */
    private HashMap cdnMap;
    private boolean pendingCameraChange, isSeeking;
    private VideoSource activeVideoSource, authAppliedActiveVideoSource;
    /**
     * discontinuityCount gets no explicit start value and so begins at the int default of 0.
     */
    private int bufferCounter = 0, discontinuityCount;
    /**
     * All four counters begin at 0; duration and droppedFrames rely on the long default rather
     * than an explicit initializer.
     */
    private long timeBuffering = 0, currentBuffer = 0, duration, droppedFrames;
    private float avgFrameRate;
    private String uuid, currentCameraId, loadedCameraId;
    private String cdn;
    /**
     * Boxed Longs, so null means not yet set and callers must check before unboxing.
     */
    private Long programDateTime, stitchedPrerollLength;
    private String playlistContent;
    private boolean playerInitDone, fullScreen;
    /**
     * Package-private with no accessor in this class, so only code in the same package can reach
     * it directly.
     */
    HashMap<String, String> keyMethodTags;
    private HashMap<String, String> segmentToMapTags;
    private String firstPdtTag, currentCameraName;
    private EventConfig eventConfig;
    /**
     * vMapFromCached is set to false explicitly; the other two flags take the boolean default,
     * which is also false.
     */
    private boolean vMapFromCached = false, playerIsReady, adTrackingOptOut;
    private Long preCameraChangedProgramTime;
    private Dma dma;
    private List<Affiliate> affiliates;
    private String notificationText, authOverrideToken;
    private Resource resource;
    private PlayerView playerView;
    private PlayerEntitlement playerEntitlement;
    private ConvivaData convivaData;
    private Notification pendingRedirect, lastReceivedNotification;
    private NotificationEvent pendingOutboundNotificationEvent;
    /**
     * Both flags start false until a setter changes them.
     */
    private boolean shouldRestart, isFetchingPrerolls;

    private VideoSourceResponse leapResponse;
    private AdStitcherState adStitcherState;
    /**
     * Keyed by String; the constructor installs an empty HashMap, so lookups work before any break
     * has been stored.
     */
    private Map<String, AdBreak> adBreaks;
    private Map<String, Ad> vastAdMap;
    private Map<String, ResolvedAdCue> stitchedMidrollResolvedAdCueMap;
    /**
     * Left null by the constructor, unlike the ad maps, so a null list and an empty list are
     * different states for callers.
     */
    private List<Ad> prerollAds;
  
    /**
     * adOptions and userProvidedAdOptions are stored separately, and neither setter copies into or
     * reads from the other.
     */
    private AdOptions adOptions, userProvidedAdOptions;
    private ExoPlayer mainPlayer;
    private long bitrate;
    /**
     * Plain HashSets, unlike the ad event maps below, so access from more than one thread needs
     * outside coordination.
     */
    private Set<Long> pendingAdTimeRuns;
    private Set<String> emittedAdEvents;
    /**
     * Several parallel lists; nothing here keeps the codes, names and pairs lists the same length
     * or order, so whoever fills one must fill its partners.
     */
    private ArrayList<String> availableCCLangCodes, availableCCLangNames, availableAudioLangCodes, availableAudioLangNames, availableAudioLanguages, availableCaptionLanguages;
    private ArrayList<Pair<String>> availableAudioLangPairs, availableCCLangPairs;
    /**
     * Content and overlay values come in matching pairs, one for each player instance, and each
     * pair is created in the constructor.
     */
    private ExoPlayerState contentPlayerState, overlayPlayerState;
    private ExoPlayerTimeInfo contentPlayerInfo, overlayPlayerInfo;
    private Vector2Int contentSize, overlaySize;
    private PlayerStatus playerStatus;
    private DemuxedStreamTypeMap demuxedStreamTypeMap;
    private ExoPlayerHlsSegmentData segmentData;
    /**
     * Typed as Object so any manifest the player reports can be stored; the HLS getters further
     * down test the runtime type before casting.
     */
    private Object contentManifest, adManifest;
    /**
     * Starts true in the constructor, so the primary source is chosen until a caller clears the
     * flag.
     */
    private boolean usePrimaryCdnSource;
    private SeekableRange seekableRange;
    private MultiCdnData multiCdnData;

    /**
     * The lint suppression covers the maps keyed by Long below, which Android lint would otherwise
     * flag as candidates for a sparse array.
     */
    @SuppressLint("UseSparseArrays")
    public PlayerState() {
        // Empty arrays rather than null, so code that iterates the cues before any are set runs
        // zero times instead of failing.
        adCues = new AdCue[0];
        resolvedAdCues = new ResolvedAdCue[0];
        // The field initializer already holds 0; this assignment sets the same value again during
        // construction.
        adCount = (long) 0;
        vastAdMap = new HashMap<>();
        adBreaks = new HashMap<>();
        preResolvedAdCues = new HashMap<>();
        cameraNameMap = new HashMap<>();
        weightedMultiCdnSources = new ArrayList<>();
        // True before any CDN data arrives, so the primary source is the default choice.
        usePrimaryCdnSource = true;
        cameras = new ArrayList<>();
        // Starts as an empty string so readers get a non-null value until an ad supplies a
        // clickthrough URL.
        currentAdClickthroughUrl = "";

        // These maps are ConcurrentHashMaps, so threads can add and remove scheduled, prepared and
        // pending ad entries without outside locking; such maps reject null keys and values.
        scheduledAdEvents = new ConcurrentHashMap<>();
        preparedAdEvents = new ConcurrentHashMap<>();
        pendingPrepMap = new ConcurrentHashMap<>();
        loadAdRequestSendMap = new ConcurrentHashMap<>();
        // Plain HashSets, which allow a null element and have no internal locking, unlike the
        // concurrent maps above.
        pendingAdTimeRuns = new HashSet<>();
        emittedAdEvents = new HashSet<>();
        stitchedMidrollResolvedAdCueMap = new ConcurrentHashMap<>();
        // All four preroll fields are null on purpose, matching their field defaults; callers must
        // null-check the getters before use.
        prerollManifests = null;
        prerollAds = null;
        prerollAdIds = null;
        prerollWrappers = null;
        // Each player starts with its own state and time-info objects, so the two players never
        // share one instance.
        contentPlayerState = new ExoPlayerState();
        overlayPlayerState = new ExoPlayerState();
        contentPlayerInfo = new ExoPlayerTimeInfo();
        overlayPlayerInfo = new ExoPlayerTimeInfo();
        // UNINITIALIZED until the code that drives the player moves the status forward.
        playerStatus = PlayerStatus.UNINITIALIZED;
        // Zero by zero until a real size is reported, so a divide by width or height must first
        // check for zero.
        contentSize = new Vector2Int(0, 0);
        overlaySize = new Vector2Int(0, 0);
        segmentData = new ExoPlayerHlsSegmentData();
        // Full volume by default.
        volume = 1.0f;
    }

    public Optional<String> getPreRedirectPid() {
        // Wraps the field as it stands; until setPreRedirectPid runs the wrapped value is the null
        // field default.
        return Optional.of(preRedirectPid);
    }

    public void setPreRedirectPid(String preRedirectPid) {
        this.preRedirectPid = preRedirectPid;
    }
    
    public Map<String, ResolvedAdCue> getStitchedMidrollResolvedAdCueMap() {
        // Returns the live concurrent map, so entries put through this reference are stored
        // directly in this state.
        return stitchedMidrollResolvedAdCueMap;
    }

    public void setStitchedMidrollResolvedAdCueMap(Map<String, ResolvedAdCue> stitchedMidrollResolvedAdCueMap) {
        // Replaces the map built in the constructor; any Map the caller passes is kept as given,
        // concurrent or not.
        this.stitchedMidrollResolvedAdCueMap = stitchedMidrollResolvedAdCueMap;
    }

    public Optional<Notification> getPendingRedirect() {
        // Wraps whatever notification is pending, which is null until one is set.
        return Optional.of(pendingRedirect);
    }

    public void setPendingRedirect(Notification pendingRedirect) {
        this.pendingRedirect = pendingRedirect;
    }

    public Optional<DemuxedStreamTypeMap> getDemuxedStreamTypeMap() {
        // Null until a caller sets it, since the constructor does not build one.
        return Optional.of(demuxedStreamTypeMap);
    }

    public void setDemuxedStreamTypeMap(DemuxedStreamTypeMap demuxedStreamTypeMap) {
        this.demuxedStreamTypeMap = demuxedStreamTypeMap;
    }

    public int getDiscontinuityCount() {
        return discontinuityCount;
    }

    public void setDiscontinuityCount(int discontinuityCount) {
        this.discontinuityCount = discontinuityCount;
    }

    /**
     * May return null, since the field is a boxed Long with no default.
     */
    public Long getStitchedPrerollLength() {
        return stitchedPrerollLength;
    }

    public void setStitchedPrerollLength(Long stitchedPrerollLength) {
        this.stitchedPrerollLength = stitchedPrerollLength;
    }

    public String getPlaylistContent() {
        return playlistContent;
    }

    public void setPlaylistContent(String playlistContent) {
        this.playlistContent = playlistContent;
    }
    public List<String> getPrerollAdIds() {
        // Null until set; the constructor leaves it null.
        return prerollAdIds;
    }

    public void setPrerollAdIds(List<String> prerollAdIds) {
        this.prerollAdIds = prerollAdIds;
    }
    public List<String> getPrerollManifests() {
        // Null until set; the constructor leaves it null.
        return prerollManifests;
    }
    public void setPrerollManifests(List<String> prerollManifests) {
        this.prerollManifests = prerollManifests;
    }

    public Vmap getVmap() {
        // Null until set, as the constructor does not create one.
        return vmap;
    }

    public void setVmap(Vmap vmap) {
        this.vmap = vmap;
    }

    public Map<String, AdBreak> getAdBreaks() {
        return adBreaks;
    }

    public ResolvedAdCue[] getResolvedAdCues() {
        // Guards against a null set through the setter, for example setResolvedAdCues(null)
        // followed by this call returns a length-0 array, so loops over the result simply do
        // nothing.
        return resolvedAdCues == null ? new ResolvedAdCue[0] : resolvedAdCues;
    }

    public void setResolvedAdCues(ResolvedAdCue[] resolvedAdCues) {
        // Null is accepted here; the getter above turns it back into an empty array.
        this.resolvedAdCues = resolvedAdCues;
    }

    public AdCue[] getAdCues() {
        // Unlike getResolvedAdCues this returns the field as is, so it can be null if a caller
        // stored null.
        return adCues;
    }

    public void setAdCues(AdCue[] adCues) {
        this.adCues = adCues;
    }

    public void setAdBreaks(Map<String, AdBreak> adBreaks) {
        this.adBreaks = adBreaks;
    }

    public Map<String, Ad> getVastAdMap() {
        return vastAdMap;
    }

    public void setVastAdMap(Map<String, Ad> vastAdMap) {
        this.vastAdMap = vastAdMap;
    }

    public String getFirstPdtTag() {
        return firstPdtTag;
    }

    public void setFirstPdtTag(String firstPdtTag) {
        this.firstPdtTag = firstPdtTag;
    }

    public AdStitcherState getAdStitcherState() {
        return adStitcherState;
    }

    public void setAdStitcherState(AdStitcherState adStitcherState) {
        this.adStitcherState = adStitcherState;
    }

    public MultiCdnData getMultiCdnData() {
        return multiCdnData;
    }

    /**
     * Read together with getMultiCdnData: true means take the primary source, and it starts true.
     */
    public boolean getUsePrimaryCdnSource() {
        return usePrimaryCdnSource;
    }

    public void setUsePrimaryCdnSource(boolean usePrimaryCdnSource) {
        this.usePrimaryCdnSource = usePrimaryCdnSource;
    }

    public void setMultiCdnData(MultiCdnData multiCdnData) {
        this.multiCdnData = multiCdnData;
    }

    public MasterPlaylist getMasterPlaylist() {
        return masterPlaylist;
    }

    public void setMasterPlaylist(MasterPlaylist masterPlaylist) {
        this.masterPlaylist = masterPlaylist;
    }

    public List<Ad> getPrerollAds() {
        // Null until set; callers must check before iterating.
        return prerollAds;
    }

    public void setPrerollAds(List<Ad> prerollAds) {
        this.prerollAds = prerollAds;
    }

    /**
     * These fields are declared partway through the class but are still set by the constructor,
     * since field declarations and initializers run before the constructor body.
     */
    private AdCue[] adCues;
    private ResolvedAdCue[] resolvedAdCues;
    private Vmap vmap;
    private MasterPlaylist masterPlaylist;
    private List<String> prerollAdIds;
    private List<String> prerollManifests;
    private List<ScteTagInfo> splices;
    private SpliceInfoSection splice;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Initialized to 0 here and again in the constructor, so a new state always reports zero ads.
     */
    private Long adCount = Long.valueOf(0);

    public Long getAdCount() {
        return adCount;
    }

    public void setAdCount(Long adCount) {
        this.adCount = adCount;
    }

    public PlayerView getPlayerView() {
        return playerView;
    }

    public void setPlayerView(PlayerView playerView) {
        this.playerView = playerView;
    }

    public Optional<PlayerEntitlement> getPlayerEntitlement() {
        // The entitlement is null until a setter stores one, so callers should check the Optional
        // before using it.
        return Optional.of(playerEntitlement);
    }

    public void setPlayerEntitlement(PlayerEntitlement playerEntitlement) {
        this.playerEntitlement = playerEntitlement;
    }

    public ConvivaData getConvivaData() {
        // Returns the stored analytics data, which is null until set.
        return convivaData;
    }

    public void setConvivaData(ConvivaData convivaData) {
        this.convivaData = convivaData;
    }

    public String getNotificationText() {
        return notificationText;
    }

    public void setNotificationText(String notificationText) {
        this.notificationText = notificationText;
    }

    public Notification getLastReceivedNotification() {
        return lastReceivedNotification;
    }

    public void setLastReceivedNotification(Notification lastReceivedNotification) {
        this.lastReceivedNotification = lastReceivedNotification;
    }

    public String getAuthOverrideToken() {
        // Null until a caller sets an override.
        return authOverrideToken;
    }

    public void setAuthOverrideToken(String authOverrideToken) {
        this.authOverrideToken = authOverrideToken;
    }

    public VideoSource getAuthAppliedActiveVideoSource() {
        // Kept apart from activeVideoSource so the source before authorization is applied and the
        // source after it can both be read.
        return authAppliedActiveVideoSource;
    }

    public void setAuthAppliedActiveVideoSource(VideoSource authAppliedActiveVideoSource) {
        this.authAppliedActiveVideoSource = authAppliedActiveVideoSource;
    }

    public VideoSource getActiveVideoSource() {
        return activeVideoSource;
    }

    public void setActiveVideoSource(VideoSource activeVideoSource) {
        this.activeVideoSource = activeVideoSource;
    }

    public String getLoadedCameraId() {
        return loadedCameraId;
    }

    public void setLoadedCameraId(String loadedCameraId) {
        this.loadedCameraId = loadedCameraId;
    }

    /**
     * Starts as an empty list in the constructor.
     */
    private List<VideoSource> weightedMultiCdnSources;

    public List<VideoSource> getWeightedMultiCdnSources() {
        return weightedMultiCdnSources;
    }

    public void setWeightedMultiCdnSources(List<VideoSource> weightedMultiCdnSources) {
        this.weightedMultiCdnSources = weightedMultiCdnSources;
    }

    /**
     * Starts as an empty list in the constructor, so callers can count cameras without a null
     * check.
     */
    private List<VideoSource> cameras;

    public List<VideoSource> getCameras() {
        return cameras;
    }

    public void setCameras(List<VideoSource> cameras) {
        this.cameras = cameras;
    }

    /**
     * Starts as an empty map, so lookups return null for unknown ids instead of failing.
     */
    private Map<String, String> cameraNameMap;

    public String getCurrentCameraName() {
        return currentCameraName;
    }

    public void setCurrentCameraName(String currentCameraName) {
        this.currentCameraName = currentCameraName;
    }

    public String getCurrentCameraId() {
        return currentCameraId;
    }

    public void setCurrentCameraId(String currentCameraId) {
        this.currentCameraId = currentCameraId;
    }

    public Map<String, String> getCameraNameMap() {
        return cameraNameMap;
    }

    public void setCameraNameMap(Map<String, String> cameraNameMap) {
        this.cameraNameMap = cameraNameMap;
    }

    public EventConfig getEventConfig() {
        return eventConfig;
    }

    public void setEventConfig(EventConfig eventConfig) {
        this.eventConfig = eventConfig;
    }

    public AdOptions getAdOptions() {
        return adOptions;
    }

    public void setAdOptions(AdOptions adOptions) {
        this.adOptions = adOptions;
    }

    public Resource getResource() {
        return resource;
    }

    public void setResource(Resource resource) {
        this.resource = resource;
    }

    public VideoSourceResponse getLeapResponse() {
        return leapResponse;
    }

    public void setLeapResponse(VideoSourceResponse leapResponse) {
        this.leapResponse = leapResponse;
    }

    /**
     * preResolvedAdCues starts as an empty map, while the auth response and the preroll cue below
     * stay null until set.
     */
    private Map<String, ResolvedAdCue> preResolvedAdCues;
    private NbcMultiCdnAuthResponse multiCdnAuthResponse;

    private ResolvedAdCue prerollAdCue;

    public Map<String, ResolvedAdCue> getPreResolvedAdCues() {
        return preResolvedAdCues;
    }

    public void setPreResolvedAdCues(Map<String, ResolvedAdCue> preResolvedAdCues) {
        this.preResolvedAdCues = preResolvedAdCues;
    }

    public Optional<ResolvedAdCue> getPrerollAdCue() {
        // Wraps prerollAdCue, which the constructor does not set, so the wrapped value starts as
        // null.
        return Optional.of(prerollAdCue);
    }

    public void setPrerollAdCue(ResolvedAdCue prerollAdCue) {
        this.prerollAdCue = prerollAdCue;
    }

    private List<Wrapper> prerollWrappers;

    public List<Wrapper> getPrerollWrappers() {
        // Null until set; the constructor leaves it null.
        return prerollWrappers;
    }

    public void setPrerollWrappers(List<Wrapper> prerollWrappers) {
        this.prerollWrappers = prerollWrappers;
    }

    /**
     * Keyed by Long; the constructor supplies a ConcurrentHashMap, but the setter accepts any Map
     * implementation.
     */
    private Map<Long, ScheduledAdEvent> scheduledAdEvents;

    public Map<Long, ScheduledAdEvent> getScheduledAdEvents() {
        return scheduledAdEvents;
    }

    public void setScheduledAdEvents(Map<Long, ScheduledAdEvent> scheduledAdEvents) {
        this.scheduledAdEvents = scheduledAdEvents;
    }

    private Map<Long, PreparedAdEvent> preparedAdEvents;

    public Map<Long, PreparedAdEvent> getPreparedAdEvents() {
        return preparedAdEvents;
    }

    public void setPreparedAdEvents(Map<Long, PreparedAdEvent> preparedAdEvents) {
        this.preparedAdEvents = preparedAdEvents;
    }

    /**
     * Holds a Boolean per Long key; as built it is a ConcurrentHashMap, which cannot store null
     * values.
     */
    private Map<Long, Boolean> pendingPrepMap;

    public Map<Long, Boolean> getPendingPrepMap() {
        return pendingPrepMap;
    }

    public void setPendingPrepMap(Map<Long, Boolean> pendingPrepMap) {
        this.pendingPrepMap = pendingPrepMap;
    }

    private Map<Long, Boolean> loadAdRequestSendMap;

    public Map<Long, Boolean> getLoadAdRequestSendMap() {
        // If the field is null, each call returns a new empty HashMap that is not stored, so for
        // example put(5L, true) on that result is gone by the next call; after construction the
        // field is non-null.
        return loadAdRequestSendMap == null ? new HashMap<>() : loadAdRequestSendMap;
    }

    public void setLoadAdRequestSendMap(Map<Long, Boolean> loadAdRequestSendMap) {
        this.loadAdRequestSendMap = loadAdRequestSendMap;
    }

    /**
     * Boxed Long, so it returns null until set.
     */
    public Long getProgramDateTime() {
        return programDateTime;
    }

    public void setProgramDateTime(Long programDateTime) {
        this.programDateTime = programDateTime;
    }

    /**
     * Defaults to false until initialization code sets it.
     */
    public boolean getPlayerInitDone() {
        return playerInitDone;
    }

    public void setPlayerInitDone(boolean playerInitDone) {
        this.playerInitDone = playerInitDone;
    }

    public Set<Long> getPendingAdTimeRuns() {
        // Returns the live HashSet, so additions through this reference change this state
        // directly.
        return pendingAdTimeRuns;
    }

    public void setPendingAdTimeRuns(HashSet<Long> pendingAdTimeRuns) {
        // Takes a HashSet, while the matching getter returns the wider Set type.
        this.pendingAdTimeRuns = pendingAdTimeRuns;
    }

    public Set<String> getEmittedAdEvents() {
        // Returns the live set, so adding through it records the event directly in this state.
        return emittedAdEvents;
    }

    public void setEmittedAdEvents(Set<String> emittedAdEvents) {
        this.emittedAdEvents = emittedAdEvents;
    }

    public ExoPlayerTimeInfo getContentPlayerInfo() {
        // Never null after construction unless a caller passes null to the setter.
        return contentPlayerInfo;
    }

    public void setContentPlayerInfo(ExoPlayerTimeInfo contentPlayerInfo) {
        this.contentPlayerInfo = contentPlayerInfo;
    }

    public ExoPlayerTimeInfo getOverlayPlayerInfo() {
        return overlayPlayerInfo;
    }

    public void setOverlayPlayerInfo(ExoPlayerTimeInfo overlayPlayerInfo) {
        this.overlayPlayerInfo = overlayPlayerInfo;
    }

    public void setContentSize(Vector2Int contentSize) {
        this.contentSize = contentSize;
    }

    public Vector2Int getContentSize() {
        // Starts at 0 by 0 until a size is set.
        return this.contentSize;
    }

    public void setOverlaySize(Vector2Int overlaySize) {
        this.overlaySize = overlaySize;
    }

    public Vector2Int getOverlaySize() {
        return this.overlaySize;
    }

    public ExoPlayerState getContentPlayerState() {
        return contentPlayerState;
    }

    public void setContentPlayerState(ExoPlayerState contentPlayerState) {
        this.contentPlayerState = contentPlayerState;
    }

    public PlayerStatus getPlayerStatus() {
        // Starts as UNINITIALIZED from the constructor.
        return playerStatus;
    }

    public void setPlayerStatus(PlayerStatus playerStatus) {
        this.playerStatus = playerStatus;
    }

    public ExoPlayerState getOverlayPlayerState() {
        return overlayPlayerState;
    }

    public void setOverlayPlayerState(ExoPlayerState overlayPlayerState) {
        this.overlayPlayerState = overlayPlayerState;
    }

    public void setSegmentData(ExoPlayerHlsSegmentData segmentData) {
        this.segmentData = segmentData;
    }

    public ExoPlayerHlsSegmentData getSegmentData() {
        // Never null after construction unless replaced with null through the setter.
        return this.segmentData;
    }

    public Object getContentManifest() {
        return contentManifest;
    }

    public void setContentManifest(Object manifest) {
        // Stores any manifest object; the HLS getters below return empty when it is not an
        // HlsManifest.
        this.contentManifest = manifest;
    }

    public Optional<HlsMediaPlaylist> getContentHlsMediaPlaylist() {
        // An instanceof test is false for null, so a null manifest and one of another type both
        // lead to the empty branch.
        if (this.contentManifest instanceof HlsManifest) {
            return Optional.of(((HlsManifest) this.contentManifest).mediaPlaylist);
        } else {
            // Uses the library's explicit empty factory rather than wrapping a null.
            return Optional.ofNull();
        }
    }

    public Optional<HlsManifest> getContentHlsManifest() {
        // Returns the same object cast to HlsManifest when the type matches; otherwise empty.
        if (this.contentManifest instanceof HlsManifest) {
            return Optional.of((HlsManifest) this.contentManifest);
        } else {
            return Optional.ofNull();
        }
    }

    public Object getAdManifest() {
        return adManifest;
    }

    public Optional<HlsManifest> getAdHlsManifest() {
        // Same narrowing as for the content manifest, applied to the ad player's manifest.
        if (this.adManifest instanceof HlsManifest) {
            return Optional.of((HlsManifest) this.adManifest);
        } else {
            return Optional.ofNull();
        }
    }

    public Optional<HlsMediaPlaylist> getAdHlsMediaPlaylist() {
        // Reads mediaPlaylist from the manifest only after the type check passes, so the cast in
        // this branch cannot fail.
        if (this.adManifest instanceof HlsManifest) {
            return Optional.of(((HlsManifest) this.adManifest).mediaPlaylist);
        } else {
            return Optional.ofNull();
        }
    }

    public void setAdManifest(Object manifest) {
        // Stores any manifest object; a later non-HLS value makes both ad HLS getters return
        // empty.
        this.adManifest = manifest;
    }

    public Optional<Ad> getCurrentAd() {
        // Null until an ad is set, so the wrapped value may be null.
        return Optional.of(currentAd);
    }

    public void setCurrentAd(Ad currentAd) {
        this.currentAd = currentAd;
    }

    private Ad currentAd;

    public Optional<ResolvedAdCue> getCurrentAdCue() {
        // Null until a cue is set, so the wrapped value may be null.
        return Optional.of(currentAdCue);
    }

    public void setCurrentAdCue(ResolvedAdCue currentAdCue) {
        this.currentAdCue = currentAdCue;
    }

    private ResolvedAdCue currentAdCue;
    /**
     * Null until set; the constructor does not create it.
     */
    private List<FragSchema> currentFragSchemas;

    public void setAvailableAudioLangPairs(ArrayList<Pair<String>> pairs) {
        this.availableAudioLangPairs = pairs;
    }

    public ArrayList<Pair<String>> getAvailableAudioLangPairs() {
        // Null until set, since the constructor does not build the list.
        return availableAudioLangPairs;
    }

    public void setAvailableCCLangPairs(ArrayList<Pair<String>> pairs) {
        this.availableCCLangPairs = pairs;
    }

    public ArrayList<Pair<String>> getAvailableCCLangPairs() {
        // Null until set, since the constructor does not build the list.
        return availableCCLangPairs;
    }

    public void setSeekableRange(SeekableRange seekableRange) {
        this.seekableRange = seekableRange;
    }

    public SeekableRange getSeekableRange() {
        // Null until a range is set.
        return seekableRange;
    }

    public void setMainPlayer(ExoPlayer player) {
        this.mainPlayer = player;
    }

    public ExoPlayer getMainPlayer() {
        // Null until a player instance is stored.
        return mainPlayer;
    }

    public void setBitrate(long bitrate) {
        this.bitrate = bitrate;
    }

    public long getBitrate() {
        // Defaults to 0 until set.
        return bitrate;
    }

    public void setUserRequestedCCLang(String userRequestedCC) {
        this.userRequestedCCLang = userRequestedCC;
    }

    public Optional<String> getUserRequestedCCLang() {
        // Returns an Optional, while the audio counterpart below returns the raw String.
        return Optional.of(userRequestedCCLang);
    }

    public void setUserRequestedAudioLang(String userRequestedAudio) {
        this.userRequestedAudioLang = userRequestedAudio;
    }

    public String getUserRequestedAudioLang() {
        // Returns the raw field, which is null until set.
        return userRequestedAudioLang;
    }

    public void setAudioLang(String audio) {
        this.audioLang = audio;
    }

    public String getAudioLang() {
        return audioLang;
    }

    public void setCCLang(String cc) {
        this.ccLang = cc;
    }

    public String getCCLang() {
        // Null until a caption language is applied.
        return ccLang;
    }

    public void setCCEnabled(boolean cc) {
        this.CCEnabled = cc;
    }

    public boolean getCCEnabled() {
        // Defaults to false.
        return CCEnabled;
    }

    public long getDroppedFrames() {
        return droppedFrames;
    }

    public void setDroppedFrames(long droppedFrames) {
        this.droppedFrames = droppedFrames;
    }

    public float getAvgFrameRate() {
        return avgFrameRate;
    }

    public void setAvgFrameRate(float avgFrameRate) {
        this.avgFrameRate = avgFrameRate;
    }

    public void setPlayerIsReady(boolean playerIsReady) {
        this.playerIsReady = playerIsReady;
    }

    public boolean getPlayerIsReady() {
        // Defaults to false until a caller reports readiness.
        return playerIsReady;
    }

    public void setPreCameraChangedProgramTime(Long preCameraChangedProgramTime) {
        this.preCameraChangedProgramTime = preCameraChangedProgramTime;
    }

    public Optional<Long> getPreCameraChangedProgramTime() {
        // Wraps a boxed Long that is null until a camera change records a time.
        return Optional.of(preCameraChangedProgramTime);
    }

    public void setPendingCameraChange(boolean pendingCameraChange) {
        this.pendingCameraChange = pendingCameraChange;
    }

    public boolean getPendingCameraChange() {
        // Defaults to false.
        return pendingCameraChange;
    }

    public void setPendingOutboundNotificationEvent(NotificationEvent pendingOutboundNotificationEvent) {
        this.pendingOutboundNotificationEvent = pendingOutboundNotificationEvent;
    }

    public Optional<NotificationEvent> getPendingOutboundNotificationEvent() {
        // Null until an outbound event is queued, so the wrapped value starts as null.
        return Optional.of(pendingOutboundNotificationEvent);
    }

    public AdOptions getUserProvidedAdOptions() {
        // Kept apart from adOptions; setting one does not change the other.
        return userProvidedAdOptions;
    }

    public void setUserProvidedAdOptions(AdOptions userProvidedAdOptions) {
        this.userProvidedAdOptions = userProvidedAdOptions;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public float getVolume() {
        // Reads 1.0f on a new state because of the constructor.
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void setIsSeeking(boolean isSeeking) {
        this.isSeeking = isSeeking;
    }

    public boolean getIsSeeking() {
        return isSeeking;
    }

    public String getCurrentAdClickthroughUrl() {
        // Returns an empty string until set, since the constructor starts it that way.
        return currentAdClickthroughUrl;
    }

    public void setCurrentAdClickthroughUrl(String currentAdClickthroughUrl) {
        this.currentAdClickthroughUrl = currentAdClickthroughUrl;
    }

    private String currentAdClickthroughUrl;

    public Dma getDma() {
        return dma;
    }

    public void setDma(Dma dma) {
        this.dma = dma;
    }

    public List<Affiliate> getAffiliates() {
        return affiliates;
    }

    public void setAffiliates(List<Affiliate> affiliates) {
        this.affiliates = affiliates;
    }

    public boolean isFetchingPrerolls() {
        // Defaults to false.
        return isFetchingPrerolls;
    }

    public void setFetchingPrerolls(boolean fetchingPrerolls) {
        isFetchingPrerolls = fetchingPrerolls;
    }

    public boolean getAdTrackingOptOut() {
        // Defaults to false.
        return adTrackingOptOut;
    }

    public void setAdTrackingOptOut(boolean adTrackingOptOut) {
        this.adTrackingOptOut = adTrackingOptOut;
    }

    public void setPsshInfo(PsshInfo psshInfo) {
        // Forwards to the stored resource instead of keeping a field, so setResource must run
        // first or there is no object to receive the PSSH info.
        resource.withPsshInfo(psshInfo);
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        // Defaults to 0 until set.
        return duration;
    }

    public void setBufferCounter(int bufferCounter) {
        this.bufferCounter = bufferCounter;
    }

    public int getBufferCounter() {
        // Defaults to 0 from the field initializer.
        return bufferCounter;
    }

    public void resetBufferCounter() {
        // Same result as setBufferCounter(0).
        this.bufferCounter = 0;
    }

    public void setTimeBuffering(long timeBuffering) {
        // Defaults to 0 until set.
        this.timeBuffering = timeBuffering;
    }

    public long getTimeBuffering() {
        return timeBuffering;
    }

    public void setCurrentBuffer(long currentBuffer) {
        this.currentBuffer = currentBuffer;
    }

    public long getCurrentBuffer() {
        // Defaults to 0 until set.
        return currentBuffer;
    }

    public Optional<NbcMultiCdnAuthResponse> getMultiCdnAuthResponse() {
        // Null until a response is stored, so callers should check the Optional.
        return Optional.of(multiCdnAuthResponse);
    }

    public void setMultiCdnAuthResponse(NbcMultiCdnAuthResponse multiCdnAuthResponse) {
        this.multiCdnAuthResponse = multiCdnAuthResponse;
    }

    public void setCdnMap(HashMap cdnMap) {
        // Raw HashMap, so stored entries are not type-checked.
        this.cdnMap = cdnMap;
    }

    public HashMap getCdnMap() {
        return cdnMap;
    }

    public void setCdn(String cdn) {
        this.cdn = cdn;
    }

    public String getCdn() {
        // Null until a CDN name is stored.
        return cdn;
    }

    public String getDeviceIp() {
        // Null until set.
        return deviceIp;
    }

    public void setDeviceIp(String deviceIp) {
        this.deviceIp = deviceIp;
    }

    public AdsModuleData getAdsModuleData() {
        // Null until set.
        return adsModuleData;
    }

    public void setAdsModuleData(AdsModuleData adsModuleData) {
        this.adsModuleData = adsModuleData;
    }

    private String deviceIp;
    /**
     * Holds an Android Context for as long as this state object is kept.
     */
    private Context context;
    private AdsModuleData adsModuleData;
    /**
     * The auth payload is null until its setter runs.
     */
    private NbcsAuthPayload authPayload;

    public void setCurrentFragSchemas(List<FragSchema> currentFragSchemas) {
        this.currentFragSchemas = currentFragSchemas;
    }

    public List<FragSchema> getCurrentFragSchemas() {
        // Null until set.
        return currentFragSchemas;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        // Null until setContext runs.
        return this.context;
    }

    public void setNbcsAuthPayload(NbcsAuthPayload payload) {
        this.authPayload = payload;
    }

    public NbcsAuthPayload getNbcsAuthPayload() {
        // Null until the payload is stored.
        return this.authPayload;
    }

    /**
     * Boxed Long, so null means no playhead has been recorded.
     */
    private Long adPlayerPlayhead;
    public Long getAdPlayerPlayhead() {
        return adPlayerPlayhead;
    }

    public void setAdPlayerPlayhead(Long adPlayerPlayhead) {
        this.adPlayerPlayhead = adPlayerPlayhead;
    }

    public List<ScteTagInfo> getSplices() {
        // Null until set; the constructor does not create a list.
        return splices;
    }

    public void setSplices(List<ScteTagInfo> splices) {
        this.splices = splices;
    }

    public SpliceInfoSection getSplice() {
        // Null until a parsed section is stored.
        return splice;
    }

    public void setSplice(SpliceInfoSection splice) {
        this.splice = splice;
    }



    public boolean isvMapFromCached() {
        // Defaults to false from the field initializer.
        return vMapFromCached;
    }

    public void setvMapFromCached(boolean vMapFromCached) {
        this.vMapFromCached = vMapFromCached;
    }

    public boolean getShouldRestart() {
        // Defaults to false until a caller asks for a restart.
        return shouldRestart;
    }

    public void setShouldRestart(boolean shouldRestart) {
        this.shouldRestart = shouldRestart;
    }

}
