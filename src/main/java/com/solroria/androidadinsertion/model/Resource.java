package com.solroria.androidadinsertion.model;

import com.solroria.androidadinsertion.DeviceKind;
import com.solroria.androidadinsertion.model.leap.FragSchema;
import com.solroria.androidadinsertion.model.leap.LeapConfigBuilder;
import com.solroria.androidadinsertion.model.vam.VAM;
import com.solroria.androidadinsertion.util.DRMTokenAuthService;
import com.solroria.androidadinsertion.util.FragSchemaContainer;
import com.solroria.androidadinsertion.util.ScteMessageAdType;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Configuration contract for one playable item: read through the get methods and changed through
 * the fluent with methods. Every with method returns a PlayerVars, so calls can be chained on one
 * value.
 */
public interface Resource extends Serializable {

    /**
     * A list of FragSchemas available by default.
     */
    List<FragSchema> fragSchemas = FragSchemaContainer.Companion.getDEFAULT_FRAG_SCHEMA_LIST();

    /**
     * Returns true if ad controls are enabled, false otherwise.
     */
    boolean areAdControlsEnabled();

    /**
     * Getters
     */

    int getAdLevel();

    AdSettings getAdSettings();

    String getAfid();

    String getApplication();

    AuthProvider getAuthProvider();

    /**
     * Boxed Boolean and Integer getters further down may return null, so callers that unbox them
     * must check for null first.
     */
    boolean getAutoPlay();

    String getChannel();

    String getContentType();

    /** Conviva custom meta data */
    Map<String, String> getConvivaAppData();

    String getCsid();

    String getCsidMobile();

    String getCsidTablet();

    /**
     * An ID of how to stitch ads into the content, i.e. Server-side ads, or Client-side ads.
     */
    DAIType getDaiType();

    String getDefaultCdnTokenService();

    String getDevice();

    String getDeviceModel();

    String getDevicesPlatform();

    String getDid();

    String getDrmShortToken();

    DRMTokenAuthService getDrmTokenService();

    /**
     * DVR Ad Flushing > This determines how often we query the server to see if there are changes
     * to recorded ads (i.e. deleted ads)
     *
     * @return dvr ad flushing
     */
    boolean getDvrAdFlushing();

    /**
     * Read together with getDvrAdFlushing; the rate only has meaning when flushing is enabled.
     */
    int getDvrAdFlushRate();

    /**
     * Enable conviva playback
     *
     * @return enable conviva
     */
    boolean getEnableConviva();

    /**
     * Should enable VAM
     *
     * @return enableVam
     */
    Boolean getEnableVam();

    /**
     * Specifies the number of retries for fatal methods
     *
     * @return fatal error retry max
     */
    int getFatalErrorRetryMax();

    FileWriteMode getFileWriteMode();

    Boolean getFilterAudioOnlyAdRenditions();

    /**
     * Bitrate getters and their with setters are plain ints, so an unset value shows up as the
     * implementation's default rather than as null.
     */
    int getFixedBitrate();

    /**
     * [FlagsFERMidroll specifies what ad types we accept for full ep replay in midrolls]
     *
     * @return flags FER midroll
     */
    String getFlagsFERMidroll();

    /**
     * [FlagsFERPreroll specifies what ad types we accept for full ep replay in prerolls]
     *
     * @return flags FER preroll
     */
    String getFlagsFERPreroll();

    /**
     * [FlagsLiveMidroll specifies what ad types we accept for live in midrolls]
     *
     * @return flags live midroll
     */
    String getFlagsLiveMidroll();

    /**
     * [FlagsLivePreroll specifies what ad types we accept for live in prerolls]
     *
     * @return flags live preroll
     */
    String getFlagsLivePreroll();

    /**
     * [FlagsVODClipMidroll specifies what ad types we accept for vod clips in midrolls]
     *
     * @return flags vod clip midroll
     */
    String getFlagsVODClipMidroll();

    /**
     * [FlagsVODClipPreroll specifies what ad types we accept for vod clips in prerolls]
     *
     * @return flags vod clip preroll
     */
    String getFlagsVODClipPreroll();

    /**
     * Frag schemas
     *
     * @return frag schemas
     */
    List<FragSchema> getFragSchemas();

    /**
     * List of ad message types that should be ignored when fetching SCTE data for playback. Types
     * should be represented by the following Strings within the List: Splice Insert = SPLICE_INSERT
     * Time Signal = TIME_SIGNAL Break Start = BREAK_START Break End = BREAK_END Break Short = BREAK_SHORT
     *
     * @return ignored scte ad message types
     */
    List<ScteMessageAdType> getIgnoredSCTEAdMessageTypes();

    /**
     * Expected to lie between getMinBitrate and getMaxBitrate, although this interface does not
     * enforce that.
     */
    int getInitialBitrate();

    String getIp();

    String getLatLong();

    /**
     * LEAP Config for use with TIF LEAP
     */
    LeapConfigBuilder getLeapConfig();

    /**
     * Polling rate for use with TIF LEAP
     */
    Integer getLeapPollingRate();

    /**
     * The license server URL to use when playing back Widevine-based DRM content.
     */
    String getLicenseServerUrl();

    int getLogLevel();

    int getLogMode();

    int getMaxBitrate();

    /**
     * The maximum number of seconds of video we can be buffering at any one time.
     */
    int getMaxCachedVideoDuration();

    String getMetr();

    int getMinBitrate();

    String getMode();

    String getMvpd();

    String getNbcsgAuthEndpoint();

    String getNielsenAppId();

    String getNielsenDeviceGroup();

    String getNielsenPlatform();

    String getNw();

    String getPid();

    DeviceKind getPlatform();

    ContentKind getPlaybackType();

    String getProf();

    String getProvider();

    String getProviderId();

    PsshInfo getPsshInfo();

    boolean getQos();

    int getRemoteLogBatchSize();

    String getRemoteLogHost();

    String getRemoteLogIndex();

    int getRemoteLogInterval();

    int getRemoteLogPort();

    String getRemoteLogViewerUrl();

    boolean getRemoteLoggerUseHttps();

    /**
     * Use reservedMaxBitrate to force the player to play content with a specific maxBitrate index.
     */
    boolean getReservedMaxBitrate();

    /**
     * Only consulted when getReservedMaxBitrate returns true.
     */
    int getReservedMaxBitrateIndex();

    String getResource();

    /**
     * Sfid
     *
     * @return sfid
     */
    String getSfid();

    int getStallCountMax();

    /**
     * Stall interval to be used for StallDetector analytics.
     */
    Long getStallInterval();

    int getStartTime();

    String getStationValue();

    String getToken();

    String getTouchstoneId();

    String getTouchstoneUrl();

    String getUoo();

    String getUrl();

    boolean getUseBuiltInControls();

    String getUserAgent();

    boolean getVMapCached();

    VAM getVam();

    VastConfig getVastConfig();

    String getVastErrorUrl();

    int getVastWrapperLimit();

    int getVastWrapperTimeout();

    /**
     * ViewerID
     *
     * @return viewerID
     */
    String getViewerID();

    Boolean getVodAsset();

    String getWidevineLicenseString();

    /**
     * @return isEnableConvivaInClips
     */
    boolean isEnableConvivaInClips();

    boolean isEnableTouchstone();

    boolean isUseHttps();

    /**
     * Modifies this PlayerVars with the contents of the supplied one.
     */
    PlayerVars setPlayerVars(PlayerVars playerVars);

    PlayerVars withAdControlsEnabled(boolean adControlsEnabled);

    PlayerVars withAdLevel(int adLevel);

    PlayerVars withAfid(String afid);

    PlayerVars withApplication(String application);

    PlayerVars withAuthProvider(AuthProvider authProvider);

    PlayerVars withAutoPlay(boolean autoPlay);

    PlayerVars withCdnTokenService(String cdnTokenService);

    PlayerVars withChannel(String channel);

    PlayerVars withContentType(String contentType);

    /**
     * Adds one key and value to the map returned by getConvivaAppData rather than replacing the
     * whole map. Repeating a key overwrites the earlier value if the map is a standard Map.
     */
    PlayerVars withConvivaAppData(String key, String value);

    PlayerVars withCsid(String csid);

    PlayerVars withCsidMobile(String csidMobile);

    PlayerVars withCsidTablet(String csidTablet);

    PlayerVars withDaiType(DAIType daiType);

    PlayerVars withDevice(String device);

    PlayerVars withDeviceModel(String deviceModel);

    PlayerVars withDevicesPlatform(String devicesPlatform);

    PlayerVars withDid(String did);

    PlayerVars withDrmShortToken(String drmShortToken);

    PlayerVars withDrmTokenService(DRMTokenAuthService drmTokenService);

    PlayerVars withDvrAdFlushRate(int dvrAdFlushRate);

    PlayerVars withDvrAdFlushing(boolean dvrAdFlushing);

    PlayerVars withEnableConviva(boolean enableConviva);

    PlayerVars withEnableConvivaInClips(boolean enableConvivaInClips);

    PlayerVars withEnableVam(Boolean enableVam);

    PlayerVars withEnabledTouchstone(boolean enabledTouchstone);

    PlayerVars withFatalErrorRetryMax(int fatalErrorRetryMax);

    PlayerVars withFileWriteMode(FileWriteMode fileWriteMode);

    PlayerVars withFilterAudioOnlyAdRenditions(Boolean filterAudioOnlyAdRenditions);

    PlayerVars withFixedBitrate(int fixedBitrate);

    PlayerVars withFlagsFERMidroll(String flagsFERMidroll);

    PlayerVars withFlagsFERPreroll(String flagsFERPreroll);

    PlayerVars withFlagsLiveMidroll(String flagsLiveMidroll);

    PlayerVars withFlagsLivePreroll(String flagsLivePreroll);

    PlayerVars withFlagsVODClipMidroll(String flagsVODClipMidroll);

    PlayerVars withFlagsVODClipPreroll(String flagsVODClipPreroll);

    PlayerVars withFragSchemas(List<FragSchema> fragSchemas);

    /**
     * Takes plain Strings even though getIgnoredSCTEAdMessageTypes returns ScteMessageAdType
     * values. The strings must use the names listed in the getter's comment, for example
     * SPLICE_INSERT.
     */
    PlayerVars withIgnoredSCTEAdMessageTypes(List<String> ignoredSCTEAdMessageTypes);

    PlayerVars withInitialBitrate(int initialBitrate);

    PlayerVars withIp(String ip);

    PlayerVars withLatLong(String latLong);

    PlayerVars withLeapConfig(LeapConfigBuilder leapConfig);

    PlayerVars withLicenseServerUrl(String licenseServerUrl);

    PlayerVars withLogLevel(int logLevel);

    PlayerVars withLogMode(int logMode);

    PlayerVars withMaxBitrate(int maxBitrate);

    PlayerVars withMaxCachedVideoDuration(int maxCachedVideoDuration);

    PlayerVars withMetr(String metr);

    PlayerVars withMinBitrate(int minBitrate);

    PlayerVars withMode(String mode);

    PlayerVars withMvpd(String mvpd);

    PlayerVars withNbcsgAuthEndpoint(String nbcsgAuthEndpoint);

    PlayerVars withNielsenAppId(String nielsenAppId);

    PlayerVars withNielsenDeviceGroup(String nielsenDeviceGroup);

    PlayerVars withNielsenPlatform(String nielsenPlatform);

    /**
     * Takes no argument; it sets this resource up for playback without ads.
     */
    PlayerVars withNoAds();

    PlayerVars withNw(String nw);

    PlayerVars withPlatform(DeviceKind platform);

    PlayerVars withPlaybackType(ContentKind playbackType);

    PlayerVars withProf(String prof);

    PlayerVars withProvider(String provider);

    PlayerVars withProviderId(String providerId);

    PlayerVars withPsshInfo(PsshInfo psshInfo);

    PlayerVars withQos(boolean qos);

    PlayerVars withRemoteLogBatchSize(int remoteLogBatchSize);

    PlayerVars withRemoteLogHost(String remoteLogHost);

    PlayerVars withRemoteLogIndex(String remoteLogIndex);

    PlayerVars withRemoteLogInterval(int remoteLogInterval);

    PlayerVars withRemoteLogPort(int remoteLogPort);

    PlayerVars withRemoteLogViewerUrl(String remoteLogViewerUrl);

    PlayerVars withRemoteLoggerUseHttps(boolean remoteLoggerUseHttps);

    PlayerVars withReservedMaxBitrate(boolean reservedMaxBitrate);

    PlayerVars withReservedMaxBitrateIndex(int reservedMaxBitrateIndex);

    PlayerVars withResource(String resource);

    PlayerVars withSfid(String sfid);

    PlayerVars withStallCountMax(int stallCountMax);

    PlayerVars withStallInterval(Long stallInterval);

    PlayerVars withStartTime(int startTime);

    PlayerVars withStationValue(String stationValue);

    PlayerVars withToken(String token);

    PlayerVars withTouchstoneId(String touchstoneId);

    PlayerVars withTouchstoneUrl(String touchstoneUrl);

    PlayerVars withUoo(String uoo);

    PlayerVars withUseBuiltInControls(boolean useBuiltInControls);

    PlayerVars withUseHttps(boolean useHttps);

    PlayerVars withUserAgent(String userAgent);

    PlayerVars withVMapCached(boolean vMapCached);

    PlayerVars withVam(VAM vam);

    PlayerVars withVastErrorUrl(String vastErrorUrl);

    PlayerVars withVastWrapperLimit(int vastWrapperLimit);

    PlayerVars withVastWrapperTimeout(int vastWrapperTimeout);

    PlayerVars withViewerID(String viewerID);

    PlayerVars withVodAsset(Boolean vodAsset);

    PlayerVars withWidevineLicenseString(String widevineLicenseString);
}
