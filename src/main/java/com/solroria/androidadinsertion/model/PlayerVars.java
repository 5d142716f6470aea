/*
 * Holds one player configuration: ad opportunity level, logging and remote-log settings, bitrate
 * limits, DRM and token values, analytics switches and ad-targeting strings, all exposed through
 * the Resource interface. Each value is written by a fluent with* method that returns this, so
 * calls chain on a single object, and is read back by a matching getter. A few setters clamp or
 * ignore bad input, and a few getters substitute a default for an unset value. setPlayerVars
 * copies most fields from another instance by reading that instance's getters, so any getter
 * substitution is carried into the copy. getVastConfig and getPlatform derive their results at
 * call time instead of returning a stored object.
 */
package com.solroria.androidadinsertion.model;

import android.os.Build;

import com.solroria.androidadinsertion.DeviceKind;
import com.solroria.androidadinsertion.model.leap.FragSchema;
import com.solroria.androidadinsertion.model.leap.LeapConfigBuilder;
import com.solroria.androidadinsertion.model.vam.VAM;
import com.solroria.androidadinsertion.util.DRMTokenAuthService;
import com.solroria.androidadinsertion.util.FragSchemaContainer;
import com.solroria.androidadinsertion.util.ScteMessageAdType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every with* method mutates this instance in place and returns it, so a chain of calls configures
 * one shared object rather than producing new copies.
 */
public class PlayerVars implements Resource {

    // ad opportunity level
    public static final int ADS_ALL = 0; // All
    /**
     * The four ad levels run from 0 to 3 and are stored in adLevel. withAdLevel does not check a
     * value against this range, while withNoAds writes ADS_OFF directly.
     */
    public static final int ADS_ONLY_PREROLL = 1; // Only Pre-Roll
    public static final int ADS_ONLY_MIDROLL = 2; // Only Mid-Roll
    public static final int ADS_OFF = 3; // Off

    // logging mode
    public static final int LOG_ON_WITH_QOS = 0;
    /**
     * withLogMode keeps only LOG_ALWAYS_ON or LOG_ALWAYS_OFF as given and maps every other int
     * back to LOG_ON_WITH_QOS, which is also the initial logMode.
     */
    public static final int LOG_ALWAYS_ON = 1;
    public static final int LOG_ALWAYS_OFF = 2;

    // log levels
    public static final int LOG_LEVEL_DEBUG = 0;
    /**
     * The five levels form the contiguous span 0 to 4 that withLogLevel tests with >= DEBUG and <=
     * NONE. A level added outside that span would be reset to DEBUG by the setter.
     */
    public static final int LOG_LEVEL_INFO = 1;
    public static final int LOG_LEVEL_WARN = 2;
    public static final int LOG_LEVEL_ERROR = 3;
    public static final int LOG_LEVEL_NONE = 4;

    /**
     * Initial value of cdnTokenService. withCdnTokenService ignores null, so this value survives a
     * null argument.
     */
    public static final String DEFAULT_CDN_TOKEN_SERVICE = "nbcsg";
    /**
     * Initial value of authenticationType, kept the same way because withAuthenticationType
     * ignores null.
     */
    public static final String DEFAULT_AUTHENTICATION_TYPE = "adobe-pass";
    /**
     * Serves both as the initial stationValue and as the value getStationValue reports after the
     * field has been set to null.
     */
    public static final String DEFAULT_STATION_VALUE = "XXXX";

    String afid;
    String application;
    /**
     * channel and provider start with fixed non-null strings, while most other targeting strings
     * in this group start null.
     */
    String channel = "nbc";
    String contentType;
    String csid;
    String csidMobile;
    String csidTablet;
    String device;
    String deviceModel;
    String devicesPlatform;
    /**
     * Analytics is enabled by default and VAM is disabled by default. setPlayerVars copies
     * enableConviva but leaves enableVam untouched.
     */
    boolean enableConviva = true;
    boolean enableVam = false;
    String flagsFERMidroll;
    String flagsFERPreroll;
    String flagsLiveMidroll;
    String flagsLivePreroll;
    String flagsVODClipMidroll;
    String flagsVODClipPreroll;
    /**
     * Starts as the default list taken from the FragSchemaContainer companion. withFragSchemas and
     * setPlayerVars replace the reference rather than copying its elements, so changes made to a
     * list after it is passed in are visible here.
     */
    List<FragSchema> fragSchemas = FragSchemaContainer.Companion.getDEFAULT_FRAG_SCHEMA_LIST();
    FileWriteMode fileWriteMode = FileWriteMode.NONE;
    int startTime = 0;
    String metr;
    String mode;
    String nielsenAppId;
    String nielsenDeviceGroup;
    String nielsenPlatform;
    String nw;
    String prof;
    String provider = "playmaker csai";
    /**
     * The stall and retry settings start at 15000, 3 and 5. Their setters store any value without
     * range checks.
     */
    long stallInterval = 15000L;
    int stallCountMax = 3;
    int fatalErrorRetryMax = 5;
    ContentKind playbackType;
    String sfid;
    /**
     * Default user-agent string. withUserAgent and setPlayerVars overwrite it with no check for
     * null or empty input.
     */
    String userAgent = "AndroidAdInsertionDemo/1.0 (Linux;Android 7.1.1) ExoPlayerLib/2.9.2-f1cc";
    boolean vodAsset = false;
    VAM vam;
    private String vastErrorUrl;
    private String touchstoneUrl;
    private String touchstoneId;
    private boolean enableTouchstone;
    /**
     * Default license endpoint. withLicenseServerUrl replaces it and setPlayerVars copies it,
     * whereas setPlayerVars does not copy drmTokenService on the next line.
     */
    private String licenseServerUrl = "https://widevine.license.istreamplanet.com/widevine/api/license";
    private DRMTokenAuthService drmTokenService = DRMTokenAuthService.nbcsg;
    /**
     * latLong and ip start as empty strings, not null. setPlayerVars does not copy either one, so
     * a copy keeps its own values.
     */
    private String latLong = "";
    private String ip = "";
    private String token;
    /**
     * The reserved-max flag and its index are stored as given. The index starts at 1 and nothing
     * in this class checks it against any list size.
     */
    private boolean reservedMaxBitrate;
    private int reservedMaxBitrateIndex = 1;
    /**
     * All four bitrate fields start at 0. getMaxBitrate reports a 0 maxBitrate as
     * Integer.MAX_VALUE, while the min, fixed and initial bitrates are returned raw.
     */
    private int maxBitrate;
    private int minBitrate;
    private int fixedBitrate;
    private int initialBitrate;
    private boolean useBuiltInControls = false;
    private boolean qos = false;
    private int logMode = LOG_ON_WITH_QOS;
    private int logLevel = LOG_LEVEL_DEBUG;
    /**
     * The remote-log host and viewer URL start null. The batch size of 50 and interval of 5000 are
     * also the values their setters fall back to or clamp up to, whereas the port and index
     * setters store any value.
     */
    private String remoteLogHost = null;
    private String remoteLogViewerUrl = null;
    private boolean remoteLoggerUseHttps = false;
    private String remoteLogIndex = "android_test";
    private int remoteLogPort = 80;
    private int remoteLogBatchSize = 50;
    private int remoteLogInterval = 5000;
    private boolean adControlsEnabled = false;
    /**
     * Plain stored values. maxCachedVideoDuration starts at -1 and withMaxCachedVideoDuration
     * accepts any int, negative values included.
     */
    private boolean vMapCached = false;
    private int maxCachedVideoDuration = -1;

    @Override
    public boolean getDvrAdFlushing() {
        return dvrAdFlushing;
    }

    @Override
    public int getDvrAdFlushRate() {
        return dvrAdFlushRate;
    }

    @Override
    public PlayerVars withDvrAdFlushing(boolean dvrAdFlushing){
        this.dvrAdFlushing = dvrAdFlushing;
        return this;
    }

    @Override
    public PlayerVars withDvrAdFlushRate(int dvrAdFlushRate) {
        this.dvrAdFlushRate = dvrAdFlushRate;
        return this;
    }

    /**
     * Ad flushing starts on with a rate of 45. setPlayerVars copies both values.
     */
    private boolean dvrAdFlushing = true;
    private int dvrAdFlushRate = 45;
    public PlayerVars withLeapPollingRate(int leapPollingRate) {
        this.leapPollingRate = leapPollingRate;
        return this;
    }

    /**
     * Builds a new VastConfig on every call from the current error URL, wrapper limit, wrapper
     * timeout and ad level. A config fetched before a later with* call is a separate object, so
     * fetch again to pick up the change.
     */
    @Override
    public VastConfig getVastConfig() {
        VastConfig vastConfig = new VastConfig();
        vastConfig.setVastErrorUrl(this.vastErrorUrl);
        vastConfig.setWrapperLimit(this.vastWrapperLimit);
        vastConfig.setWrapperTimeout(this.vastWrapperTimeout);
        vastConfig.setAdLevel(this.adLevel);
        return vastConfig;
    }

    /**
     * Null means the rate was never set. A fresh instance therefore returns 60, and after
     * withLeapPollingRate(30) it returns 30. setPlayerVars does not copy this field, so a copy
     * reports 60 unless it was set on the copy itself.
     */
    @Override
    public Integer getLeapPollingRate() {
        return leapPollingRate != null ? leapPollingRate : 60;
    }

    /**
     * Boxed so that null can mark the unset state that triggers the 60 fallback in the getter.
     */
    private Integer leapPollingRate;
    /**
     * Starts at 0 because int fields default to zero, which equals ADS_ALL, so ads are allowed
     * until a level is set.
     */
    private int adLevel;

    /**
     * The wrapper limit and wrapper timeout both start at 5. Their setters store any int
     * unchecked, and getVastConfig passes both values on.
     */
    private int vastWrapperLimit = 5;
    private int vastWrapperTimeout = 5;

    @Override
    public boolean getUseBuiltInControls() {
        return useBuiltInControls;
    }

    @Override
    public PlayerVars withUseBuiltInControls(boolean useBuiltInControls) {
        this.useBuiltInControls = useBuiltInControls;
        return this;
    }

    /**
     * qos starts false. setPlayerVars does not copy it, so each instance keeps its own value.
     */
    @Override
    public boolean getQos() {
        return qos;
    }

    @Override
    public PlayerVars withQos(boolean qos) {
        this.qos = qos;
        return this;
    }

    @Override
    public int getLogMode() {
        return logMode;
    }

    /**
     * Example: withLogMode(2) keeps 2, while withLogMode(7) or withLogMode(-1) stores 0
     * (LOG_ON_WITH_QOS).
     */
    @Override
    public PlayerVars withLogMode(int logMode) {
        this.logMode = (logMode == LOG_ALWAYS_ON || logMode == LOG_ALWAYS_OFF) ? logMode : LOG_ON_WITH_QOS;
        return this;
    }

    @Override
    public int getLogLevel() {
        return logLevel;
    }

    /**
     * Example: withLogLevel(4) keeps LOG_LEVEL_NONE, while withLogLevel(5) or withLogLevel(-1)
     * falls back to LOG_LEVEL_DEBUG (0).
     */
    @Override
    public PlayerVars withLogLevel(int logLevel) {
        this.logLevel = (logLevel >= LOG_LEVEL_DEBUG && logLevel <= LOG_LEVEL_NONE) ? logLevel : LOG_LEVEL_DEBUG;
        return this;
    }

    @Override
    public String getRemoteLogHost() {
        return remoteLogHost;
    }

    @Override
    public PlayerVars withRemoteLogHost(String remoteLogHost) {
        this.remoteLogHost = remoteLogHost;
        return this;
    }

    @Override
    public String getRemoteLogViewerUrl() {
        return remoteLogViewerUrl;
    }

    @Override
    public PlayerVars withRemoteLogViewerUrl(String remoteLogViewerUrl) {
        this.remoteLogViewerUrl = remoteLogViewerUrl;
        return this;
    }

    @Override
    public boolean getRemoteLoggerUseHttps() {
        return remoteLoggerUseHttps;
    }

    @Override
    public PlayerVars withRemoteLoggerUseHttps(boolean remoteLoggerUseHttps) {
        this.remoteLoggerUseHttps = remoteLoggerUseHttps;
        return this;
    }

    @Override
    public String getRemoteLogIndex() {
        return remoteLogIndex;
    }

    @Override
    public PlayerVars withRemoteLogIndex(String remoteLogIndex) {
        this.remoteLogIndex = remoteLogIndex;
        return this;
    }

    @Override
    public int getRemoteLogPort() {
        return remoteLogPort;
    }

    @Override
    public PlayerVars withRemoteLogPort(int remoteLogPort) {
        this.remoteLogPort = remoteLogPort;
        return this;
    }

    @Override
    public int getRemoteLogBatchSize() {
        return remoteLogBatchSize;
    }

    /**
     * Zero or negative sizes are replaced by 50. For example, withRemoteLogBatchSize(0) stores 50
     * and withRemoteLogBatchSize(10) stores 10.
     */
    @Override
    public PlayerVars withRemoteLogBatchSize(int remoteLogBatchSize) {
        this.remoteLogBatchSize = remoteLogBatchSize > 0 ? remoteLogBatchSize : 50;
        return this;
    }

    @Override
    public int getRemoteLogInterval() {
        return remoteLogInterval;
    }

    /**
     * Enforces a floor of 5000 with no upper bound. For example, withRemoteLogInterval(1000)
     * stores 5000 and withRemoteLogInterval(8000) stores 8000.
     */
    @Override
    public PlayerVars withRemoteLogInterval(int remoteLogInterval) {
        this.remoteLogInterval = remoteLogInterval < 5000 ? 5000 : remoteLogInterval;
        return this;
    }

    @Override
    public boolean areAdControlsEnabled() {
        return adControlsEnabled;
    }

    @Override
    public PlayerVars withAdControlsEnabled(boolean enabled) {
        this.adControlsEnabled = enabled;
        return this;
    }

    /**
     * useHttps starts false and, unlike the remote-log HTTPS flag, setPlayerVars does not copy it.
     */
    @Override
    public PlayerVars withUseHttps(boolean useHttps){
        this.useHttps = useHttps;
        return this;
    }

    @Override
    public boolean isUseHttps(){
        return useHttps;
    }
    private boolean useHttps;

    @Override
    public String getVastErrorUrl() {
        return vastErrorUrl;
    }

    /**
     * Stored unchecked, then read by getVastConfig each time it builds a config. Null is accepted.
     */
    @Override
    public PlayerVars withVastErrorUrl(String vastErrorUrl) {
        this.vastErrorUrl = vastErrorUrl;

        return this;
    }

    @Override
    public int getVastWrapperLimit() {
        return vastWrapperLimit;
    }

    @Override
    public PlayerVars withVastWrapperLimit(int vastWrapperLimit) {
        this.vastWrapperLimit = vastWrapperLimit;
        return this;
    }

    @Override
    public String getLatLong() {
        return latLong;
    }

    @Override
    public PlayerVars withLatLong(String latLong) {
        this.latLong = latLong;

        return this;
    }

    @Override
    public String getIp() {
        return ip;
    }

    @Override
    public PlayerVars withIp(String ip) {
        this.ip = ip;

        return this;
    }

    @Override
    public int getVastWrapperTimeout() {
        return vastWrapperTimeout;
    }

    @Override
    public PlayerVars withVastWrapperTimeout(int vastWrapperTimeout) {
        this.vastWrapperTimeout = vastWrapperTimeout;

        return this;
    }

    @Override
    public String getTouchstoneUrl() {
        return touchstoneUrl;
    }

    @Override
    public PlayerVars withTouchstoneUrl(String touchstoneUrl) {
        this.touchstoneUrl = touchstoneUrl;
        return this;
    }

    @Override
    public String getTouchstoneId() {
        return touchstoneId;
    }

    @Override
    public PlayerVars withTouchstoneId(String touchstoneId) {
        this.touchstoneId = touchstoneId;

        return this;
    }

    /**
     * The enable flag, id and URL are independent fields. Setting the id or URL does not turn the
     * flag on, and setPlayerVars copies all three.
     */
    @Override
    public boolean isEnableTouchstone() {
        return enableTouchstone;
    }

    @Override
    public PlayerVars withEnabledTouchstone(boolean enableTouchstone) {
        this.enableTouchstone = enableTouchstone;
        return this;
    }

    /**
     * Created once per instance. setPlayerVars replaces it with a new HashMap copied from the
     * source, so the two instances do not share this map after a copy.
     */
    private Map<String, String> convivaAppData = new HashMap<>();

    /**
     * Returns the live map, not a copy, so a caller's put or remove changes this configuration
     * directly.
     */
    @Override
    public Map<String, String> getConvivaAppData() {
        return this.convivaAppData;
    }

    /**
     * Writes two fixed keys, applicationName and applicationVersion. Calling it again overwrites
     * both, and any other keys already in the map remain.
     */
    @Override
    public PlayerVars withConvivaAppData(String name, String version) {
        this.convivaAppData.put("applicationName", name);
        this.convivaAppData.put("applicationVersion", version);
        return this;
    }

    /**
     * autoPlay starts true and setPlayerVars copies it.
     */
    private boolean autoPlay = true;

    @Override
    public boolean getAutoPlay() {
        return autoPlay;
    }

    @Override
    public PlayerVars withAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }
    /**
     * Stores the builder object itself. getLeapConfig returns that same reference, and
     * setPlayerVars leaves it untouched.
     */
    @Override
    public PlayerVars withLeapConfig(LeapConfigBuilder leapConfigBuilder) {
        this.leapConfigBuilder = leapConfigBuilder;
        return this;
    }

    private LeapConfigBuilder leapConfigBuilder;
    @Override
    public LeapConfigBuilder getLeapConfig() {
        return leapConfigBuilder;
    }

    /**
     * Always returns null in this class, because it holds no AdSettings.
     */
    @Override
    public AdSettings getAdSettings() {
        return null;
    }

    @Override
    public String getResource() {
        return resource;
    }

    @Override
    public PlayerVars withResource(String resource) {
        this.resource = resource;
        return this;
    }

    private String resource;

    /**
     * getUrl and getPid both always return null in this class. Only the resource string is stored.
     */
    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getPid() {
        return null;
    }

    @Override
    public String getToken() {
        return token;
    }

    @Override
    public PlayerVars withToken(String token) {
        this.token = token;
        return this;
    }

    @Override
    public String getProviderId() {
        return providerId;
    }

    @Override
    public PlayerVars withProviderId(String providerId) {
        this.providerId = providerId;
        return this;
    }

    /**
     * Has a non-null default, unlike most String fields here, so getProviderId returns that
     * default until it is overwritten.
     */
    private String providerId = "Cablevision";

    /**
     * Derives the kind at read time. A stored ANDROID becomes ANDROID_PRE_KITKAT when SDK_INT is
     * below KITKAT (API 19), for example on API 18. Any other stored value, and ANDROID on API 19
     * or later, is returned unchanged, and null stays null.
     */
    @Override
    public DeviceKind getPlatform() {

        if (platform != null){
            if (platform == DeviceKind.ANDROID) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    return DeviceKind.ANDROID_PRE_KITKAT;
                }
            }

            return platform;
        }
        return null;
    }

    @Override
    public PlayerVars withPlatform(DeviceKind platform) {
        this.platform = platform;
        return this;
    }

    /**
     * Null until withPlatform is called. All of the SDK check happens in getPlatform; the stored
     * value itself is never altered by this class's setter.
     */
    private DeviceKind platform = null;

    @Override
    public String getMvpd() {
        return mvpd;
    }

    @Override
    public PlayerVars withMvpd(String mvpd) {
        this.mvpd = mvpd;
        return this;
    }
    /**
     * Has a fixed non-null default. setPlayerVars copies it along with any value set through
     * withMvpd.
     */
    private String mvpd = "725bd42fc9c9394e790b9a73610da431";

    /**
     * The field is a primitive that starts true. Assigning the Boolean argument unboxes it, so
     * passing null throws NullPointerException. setPlayerVars does not copy this flag.
     */
    @Override
    public Boolean getFilterAudioOnlyAdRenditions() {
        return filterAudioOnlyAdRenditions;
    }

    @Override
    public PlayerVars withFilterAudioOnlyAdRenditions(Boolean filter) {
        this.filterAudioOnlyAdRenditions = filter;
        return this;
    }
    private boolean filterAudioOnlyAdRenditions = true;

    @Override
    public int getAdLevel() {
        return adLevel;
    }

    /**
     * Stores the value unchecked. getVastConfig then passes it into each new VastConfig it builds.
     */
    @Override
    public PlayerVars withAdLevel(int adLevel) {

        //
        // one of the following:
        //
        // PlayerVars.ADS_ALL (Setting)          - All
        // PlayerVars.ADS_ONLY_PREROLL (Setting) - Only Pre-Roll
        // PlayerVars.ADS_ONLY_MIDROLL (Setting) - Only Mid-Roll
        // PlayerVars.ADS_OFF (Setting)          - None
        //

        this.adLevel = adLevel;
        return this;
    }

    /**
     * Shorthand for withAdLevel(ADS_OFF), which stores 3.
     */
    @Override
    public PlayerVars withNoAds() {
        this.adLevel = ADS_OFF;
        return this;
    }

    /**
     * Example: a fresh instance, whose maxBitrate is 0, reports 2147483647. After
     * withMaxBitrate(3000000) it reports 3000000. Negative values are returned as stored.
     */
    @Override
    public int getMaxBitrate() {
        return maxBitrate == 0 ? Integer.MAX_VALUE : maxBitrate;
    }

    @Override
    public PlayerVars withMaxBitrate(int maxBitrate){
        this.maxBitrate = maxBitrate;
        return this;
    }

    @Override
    public boolean isEnableConvivaInClips() {
        return enableConvivaInClips;
    }

    @Override
    public PlayerVars withEnableConvivaInClips(boolean enableConvivaInClips) {
        this.enableConvivaInClips = enableConvivaInClips;

        return this;
    }

    private boolean enableConvivaInClips = false;

    @Override
    public AuthProvider getAuthProvider() {
        return authProvider;
    }

    @Override
    public PlayerVars withAuthProvider(AuthProvider authProvider) {
        this.authProvider = authProvider;
        return this;
    }

    @Override
    public String getNbcsgAuthEndpoint() {
        return nbcsgAuthEndpoint;
    }

    @Override
    public PlayerVars withNbcsgAuthEndpoint(String nbcsgAuthEndpoint) {
        this.nbcsgAuthEndpoint = nbcsgAuthEndpoint;
        return this;
    }

    /**
     * Both start null, and setPlayerVars copies both.
     */
    private AuthProvider authProvider;
    private String nbcsgAuthEndpoint;

    @Override
    public int getInitialBitrate() {
        return initialBitrate;
    }

    @Override
    public PlayerVars withInitialBitrate(int initialBitrate) {
        this.initialBitrate = initialBitrate;
        return this;
    }
    @Override
    public int getFixedBitrate() {
        return fixedBitrate;
    }
    @Override
    public PlayerVars withFixedBitrate(int fixedBitrate) {
        this.fixedBitrate = fixedBitrate;
        return this;
    }
    @Override
    public int getMinBitrate() {
        return minBitrate;
    }
    @Override
    public PlayerVars withMinBitrate(int minBitrate) {
        this.minBitrate = minBitrate;
        return this;
    }
    @Override
    public boolean getReservedMaxBitrate() {
        return reservedMaxBitrate;
    }
    @Override
    public PlayerVars withReservedMaxBitrate(boolean reservedMaxBitrate) {
        this.reservedMaxBitrate = reservedMaxBitrate;
        return this;
    }
    @Override
    public int getReservedMaxBitrateIndex() {
        return reservedMaxBitrateIndex;
    }
    @Override
    public PlayerVars withReservedMaxBitrateIndex(int reservedMaxBitrateIndex) {
        this.reservedMaxBitrateIndex = reservedMaxBitrateIndex;
        return this;
    }

    /**
     * withStationValue accepts null, and this getter then reports DEFAULT_STATION_VALUE, so it
     * never returns null.
     */
    @Override
    public String getStationValue() {
        return stationValue != null ? stationValue : DEFAULT_STATION_VALUE;
    }

    @Override
    public PlayerVars withStationValue(String stationValue) {
        this.stationValue = stationValue;
        return this;
    }

    /**
     * A null argument is ignored, leaving the previous value in place (initially the empty
     * string). An empty string argument is stored.
     */
    @Override
    public PlayerVars withViewerID(String viewerID) {
        if (viewerID != null) {
            this.viewerID = viewerID;
        }
        return this;
    }

    @Override
    public String getViewerID() {
        return viewerID;
    }

    public PlayerVars withAuthenticationType(String authenticationType) {
        if (authenticationType != null) {
            this.authenticationType = authenticationType;
        }
        return this;
    }

    public String getAuthenticationType() {
        return authenticationType;
    }

    /**
     * viewerID starts as an empty string rather than null, while uoo and did start null.
     */
    private String stationValue = DEFAULT_STATION_VALUE;
    private String viewerID = "";
    private String cdnTokenService = DEFAULT_CDN_TOKEN_SERVICE;
    private String authenticationType = DEFAULT_AUTHENTICATION_TYPE;
    private String uoo;
    private String did;

    /**
     * Null is ignored and the current service name is kept. getDefaultCdnTokenService returns
     * whatever is currently stored, which is not necessarily the default constant.
     */
    @Override
    public PlayerVars withCdnTokenService(String cdnTokenService) {
        if (cdnTokenService != null) {
            this.cdnTokenService = cdnTokenService;
        }
        return this;
    }

    @Override
    public String getDefaultCdnTokenService() {
        return this.cdnTokenService;
    }

    @Override
    public String getUoo() {
        return uoo;
    }

    @Override
    public PlayerVars withUoo(String uoo) {
        this.uoo = uoo;
        return this;
    }

    @Override
    public String getDid() {
        return did;
    }

    @Override
    public PlayerVars withDid(String did) {
        this.did = did;
        return this;
    }

    @Override
    public String getDevice() {
        return device;
    }

    @Override
    public PlayerVars withDevice(String device) {
        this.device = device;
        return this;
    }

    @Override
    public String getDeviceModel() {
        return deviceModel;
    }

    @Override
    public PlayerVars withDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
        return this;
    }

    @Override
    public String getContentType() {
        return contentType;
    }

    @Override
    public PlayerVars withContentType(String contentType) {
        this.contentType = contentType;
        return this;
    }

    @Override
    public String getChannel() {
        return channel;
    }

    @Override
    public PlayerVars withChannel(String channel) {
        this.channel = channel;
        return this;
    }

    @Override
    public String getProvider() {
        return provider;
    }

    @Override
    public PlayerVars withProvider(String provider) {
        this.provider = provider;
        return this;
    }

    @Override
    public String getUserAgent() {
        return userAgent;
    }

    @Override
    public PlayerVars withUserAgent(String userAgent) {
        this.userAgent = userAgent;
        return this;
    }

    /**
     * Stores the caller's list reference. A null list is accepted and is then returned by
     * getFragSchemas.
     */
    @Override
    public PlayerVars withFragSchemas(List<FragSchema> fragSchemas) {
        this.fragSchemas = fragSchemas;
        return this;
    }

    @Override
    public List<FragSchema> getFragSchemas() {
        return fragSchemas;
    }

    @Override
    public PlayerVars withApplication(String application) {
        this.application = application;
        return this;
    }

    @Override
    public String getApplication() {
        return application;
    }

    @Override
    public PlayerVars withFileWriteMode(FileWriteMode fileWriteMode) {
        this.fileWriteMode = fileWriteMode;
        return this;
    }

    @Override
    public FileWriteMode getFileWriteMode() {
        return fileWriteMode;
    }

    @Override
    public String getNielsenDeviceGroup() {
        return nielsenDeviceGroup;
    }

    @Override
    public PlayerVars withNielsenDeviceGroup(String nielsenDeviceGroup) {
        this.nielsenDeviceGroup = nielsenDeviceGroup;
        return this;
    }

    @Override
    public String getNielsenPlatform() {
        return nielsenPlatform;
    }

    @Override
    public PlayerVars withNielsenPlatform(String nielsenPlatform) {
        this.nielsenPlatform = nielsenPlatform;
        return this;
    }

    @Override
    public String getNielsenAppId() {
        return nielsenAppId;
    }

    @Override
    public PlayerVars withNielsenAppId(String nielsenAppId) {
        this.nielsenAppId = nielsenAppId;
        return this;
    }

    /**
     * Boxes the primitive field, so the result is never null.
     */
    @Override
    public Long getStallInterval() {
        return stallInterval;
    }

    /**
     * The Long argument is unboxed into the primitive field, so it must be non-null or a
     * NullPointerException is thrown.
     */
    @Override
    public PlayerVars withStallInterval(Long stallInterval) {
        this.stallInterval = stallInterval;
        return this;
    }

    @Override
    public int getStallCountMax() {
        return stallCountMax;
    }

    @Override
    public PlayerVars withStallCountMax(int stallCountMax) {
        this.stallCountMax = stallCountMax;
        return this;
    }

    @Override
    public int getFatalErrorRetryMax() {
        return fatalErrorRetryMax;
    }

    @Override
    public PlayerVars withFatalErrorRetryMax(int fatalErrorRetryMax) {
        this.fatalErrorRetryMax = fatalErrorRetryMax;
        return this;
    }


    @Override
    public Boolean getVodAsset() {
        return vodAsset;
    }

    /**
     * Unboxed into a primitive boolean, so a null argument throws NullPointerException.
     */
    @Override
    public PlayerVars withVodAsset(Boolean vodAsset) {
        this.vodAsset = vodAsset;
        return this;
    }

    @Override
    public int getStartTime() {
        return startTime;
    }

    @Override
    public PlayerVars withStartTime(int startTime) {
        this.startTime = startTime;
        return this;
    }

    @Override
    public Boolean getEnableVam() {
        return enableVam;
    }

    /**
     * Unboxed like withVodAsset, so null throws. setPlayerVars does not copy enableVam.
     */
    @Override
    public PlayerVars withEnableVam(Boolean enableVam) {
        this.enableVam = enableVam;
        return this;
    }

    /**
     * Returns the stored VAM reference. setPlayerVars shares this same object with the copy rather
     * than cloning it.
     */
    @Override
    public VAM getVam() {
        return vam;
    }

    @Override
    public PlayerVars withVam(VAM vam) {
        this.vam = vam;
        return this;
    }

    /**
     * The six preroll and midroll flag strings (live, FER, VOD clip) are stored as given and
     * copied one by one in setPlayerVars. Nothing in this class parses them.
     */
    @Override
    public String getFlagsLivePreroll() {
        return flagsLivePreroll;
    }

    @Override
    public PlayerVars withFlagsLivePreroll(String flagsLivePreroll) {
        this.flagsLivePreroll = flagsLivePreroll;
        return this;
    }

    @Override
    public String getFlagsLiveMidroll() {
        return flagsLiveMidroll;
    }

    @Override
    public PlayerVars withFlagsLiveMidroll(String flagsLiveMidroll) {
        this.flagsLiveMidroll = flagsLiveMidroll;
        return this;
    }

    @Override
    public String getFlagsFERPreroll() {
        return flagsFERPreroll;
    }

    @Override
    public PlayerVars withFlagsFERPreroll(String flagsFERPreroll) {
        this.flagsFERPreroll = flagsFERPreroll;
        return this;
    }

    @Override
    public String getFlagsFERMidroll() {
        return flagsFERMidroll;
    }

    @Override
    public PlayerVars withFlagsFERMidroll(String flagsFERMidroll) {
        this.flagsFERMidroll = flagsFERMidroll;
        return this;
    }

    @Override
    public String getFlagsVODClipPreroll() {
        return flagsVODClipPreroll;
    }

    @Override
    public PlayerVars withFlagsVODClipPreroll(String flagsVODClipPreroll) {
        this.flagsVODClipPreroll = flagsVODClipPreroll;
        return this;
    }

    @Override
    public String getFlagsVODClipMidroll() {
        return flagsVODClipMidroll;
    }

    @Override
    public PlayerVars withFlagsVODClipMidroll(String flagsVODClipMidroll) {
        this.flagsVODClipMidroll = flagsVODClipMidroll;
        return this;
    }

    /**
     * setPlayerVars does not copy playbackType, so a copy keeps its own playback type.
     */
    @Override
    public ContentKind getPlaybackType() {
        return playbackType;
    }

    @Override
    public PlayerVars withPlaybackType(ContentKind playbackType) {
        this.playbackType = playbackType;
        return this;
    }

    @Override
    public String getMode() {
        return mode;
    }

    @Override
    public PlayerVars withMode(String mode) {
        this.mode = mode;
        return this;
    }

    @Override
    public String getProf() {
        return prof;
    }

    @Override
    public PlayerVars withProf(String prof) {
        this.prof = prof;
        return this;
    }

    @Override
    public String getAfid() {
        return afid;
    }

    @Override
    public PlayerVars withAfid(String afid) {
        this.afid = afid;
        return this;
    }

    @Override
    public String getCsid() {
        return csid;
    }

    @Override
    public PlayerVars withCsid(String csid) {
        this.csid = csid;
        return this;
    }

    @Override
    public String getCsidMobile() {
        return csidMobile;
    }

    @Override
    public PlayerVars withCsidMobile(String csidMobile) {
        this.csidMobile = csidMobile;
        return this;
    }

    @Override
    public String getCsidTablet() {
        return csidTablet;
    }

    @Override
    public PlayerVars withCsidTablet(String csidTablet) {
        this.csidTablet = csidTablet;
        return this;
    }

    @Override
    public String getSfid() {
        return sfid;
    }

    @Override
    public PlayerVars withSfid(String sfid) {
        this.sfid = sfid;
        return this;
    }

    @Override
    public String getMetr() {
        return metr;
    }

    @Override
    public PlayerVars withMetr(String metr) {
        this.metr = metr;
        return this;
    }

    @Override
    public String getNw() {
        return nw;
    }

    @Override
    public PlayerVars withNw(String nw) {
        this.nw = nw;
        return this;
    }

    @Override
    public String getDevicesPlatform() {
        return devicesPlatform;
    }

    @Override
    public PlayerVars withDevicesPlatform(String devicesPlatform) {
        this.devicesPlatform = devicesPlatform;
        return this;
    }

    @Override
    public boolean getEnableConviva() {
        return enableConviva;
    }

    @Override
    public PlayerVars withEnableConviva(boolean enableConviva) {
        this.enableConviva = enableConviva;
        return this;
    }

    /**
     * Stores the PsshInfo reference. setPlayerVars shares this object with the copy.
     */
    @Override
    public PlayerVars withPsshInfo(PsshInfo psshInfo) {
        this.psshInfo = psshInfo;
        return this;
    }

    @Override
    public PsshInfo getPsshInfo() {
        return psshInfo;
    }

    @Override
    public String getLicenseServerUrl() {
        return licenseServerUrl;
    }

    @Override
    public PlayerVars withLicenseServerUrl(String licenseServerUrl) {
        this.licenseServerUrl = licenseServerUrl;
        return this;
    }

    /**
     * setPlayerVars copies neither this token nor the license string below.
     */
    @Override
    public String getDrmShortToken() {
        return drmShortToken;
    }

    @Override
    public PlayerVars withDrmShortToken(String drmShortToken) {
        this.drmShortToken = drmShortToken;
        return this;
    }

    @Override
    public String getWidevineLicenseString() {
        return widevineLicenseString;
    }

    @Override
    public PlayerVars withWidevineLicenseString(String licenseString) {
        this.widevineLicenseString = licenseString;
        return this;
    }

    /**
     * Starts at the enum default assigned in its declaration. setPlayerVars does not copy it.
     */
    @Override
    public DRMTokenAuthService getDrmTokenService() {
        return drmTokenService;
    }

    @Override
    public PlayerVars withDrmTokenService(DRMTokenAuthService drmTokenService) {
        this.drmTokenService = drmTokenService;
        return this;
    }

    @Override
    public PlayerVars withDaiType(DAIType daiType) {
        this.daiType = daiType;
        return this;
    }

    /**
     * vMapCached and maxCachedVideoDuration are copied by setPlayerVars and are otherwise only
     * stored and returned here.
     */
    @Override
    public PlayerVars withVMapCached(boolean vMapCached) {
        this.vMapCached = vMapCached;
        return this;
    }

    @Override
    public boolean getVMapCached() {
        return this.vMapCached;
    }

    @Override
    public PlayerVars withMaxCachedVideoDuration(int maxCachedVideoDuration) {
        this.maxCachedVideoDuration = maxCachedVideoDuration;
        return this;
    }

    @Override
    public int getMaxCachedVideoDuration() {
        return this.maxCachedVideoDuration;
    }

    /**
     * Starts empty. withIgnoredSCTEAdMessageTypes replaces the whole list rather than appending to
     * it.
     */
    private List<ScteMessageAdType> ignoredSCTEAdMessageTypes = new ArrayList<>();

    /**
     * Returns the live list, so callers that modify it change this configuration.
     */
    @Override
    public List<ScteMessageAdType> getIgnoredSCTEAdMessageTypes() {
        return ignoredSCTEAdMessageTypes;
    }

    /**
     * Resolves each string first as a type name and then as a hexadecimal id, building a new list
     * in input order with no duplicates. Unresolvable entries are dropped without error. A null
     * list throws NullPointerException at the for-each loop.
     */
    @Override
    public PlayerVars withIgnoredSCTEAdMessageTypes(List<String> typeNames) {
        List<ScteMessageAdType> types = new ArrayList<>();
        ScteMessageAdType adMessageType;
        for (String type : typeNames) {
            // The name lookup runs first, so a string that matches a known name never reaches
            // numeric parsing.
            adMessageType = ScteMessageAdType.Companion.withType(type);
            // Skips an entry whose type is already collected, such as the same name given twice.
            if (types.contains(adMessageType)) {
                continue;
            }
            // not a known type name, so try it as a hexadecimal id
            if (adMessageType == null || types.contains(adMessageType)) {
                // Every 0x occurrence is removed before parsing. For example, "0x34" becomes "34"
                // and is looked up as id 52, while "0xZZ" throws NumberFormatException and is
                // dropped.
                if (type.contains("0x")) {
                    type = type.replace("0x", "");
                    try {
                        adMessageType = ScteMessageAdType.Companion.withId(Integer.parseInt(type, 16));
                        if (adMessageType != null && !types.contains(adMessageType)) {
                            types.add(adMessageType);
                        }
                    } catch (NumberFormatException ignore) {
                    }
                } else if (!type.isEmpty() && Character.isDigit(type.charAt(0))) {
                    try {
                        adMessageType = ScteMessageAdType.Companion.withId(Integer.parseInt(type, 16));
                        if (adMessageType != null && !types.contains(adMessageType)) {
                            types.add(adMessageType);
                        }
                    } catch (NumberFormatException ignore) {
                    }
                }
            } else {
                // A known name not yet collected is added directly.
                types.add(adMessageType);
            }
        }
        // The new list replaces the old one even when every entry failed, so input made only of
        // unresolvable strings leaves the ignored list empty.
        this.ignoredSCTEAdMessageTypes = types;
        return this;
    }

    @Override
    public DAIType getDaiType() {
        return daiType;
    }

    /**
     * Overwrites this instance's fields from vars and returns this. Each value is read through its
     * getter, so getter substitutions carry over: an unset maxBitrate arrives as Integer.MAX_VALUE
     * and a null stationValue arrives as the default. Fields it does not assign keep this
     * instance's own values, including qos, useHttps, latLong, ip, leapPollingRate, the leap
     * config, playbackType, enableVam and the ignored SCTE list.
     */
    @Override
    public PlayerVars setPlayerVars(PlayerVars vars) {

        // Reading through getPlatform stores the substituted kind. A source ANDROID on a
        // pre-KitKat device is saved here as ANDROID_PRE_KITKAT.
        platform = vars.getPlatform();

        //
        //  analytics
        //

        convivaAppData = new HashMap<>(vars.getConvivaAppData());

        enableTouchstone = vars.isEnableTouchstone();
        touchstoneId = vars.getTouchstoneId();
        touchstoneUrl = vars.getTouchstoneUrl();

        //
        // ads
        //

        vastWrapperLimit = vars.getVastWrapperLimit();
        vastWrapperTimeout = vars.getVastWrapperTimeout();
        vastErrorUrl = vars.getVastErrorUrl();
        adControlsEnabled = vars.areAdControlsEnabled();

        //
        // remote logging
        //

        remoteLogInterval = vars.getRemoteLogInterval();
        // Assigned straight to the fields, bypassing the setters' clamping. A PlayerVars source
        // already holds clamped values, because its own setters applied them.
        remoteLogBatchSize = vars.getRemoteLogBatchSize();
        remoteLogPort = vars.getRemoteLogPort();
        remoteLogIndex = vars.getRemoteLogIndex();
        remoteLoggerUseHttps = vars.getRemoteLoggerUseHttps();
        remoteLogViewerUrl = vars.getRemoteLogViewerUrl();
        remoteLogHost = vars.getRemoteLogHost();
        // logLevel and logMode are copied the same way, without passing through withLogLevel or
        // withLogMode.
        logLevel = vars.getLogLevel();
        logMode = vars.getLogMode();

        //
        // player controls
        //

        useBuiltInControls = vars.getUseBuiltInControls();

        providerId = vars.getProviderId();
        autoPlay = vars.getAutoPlay();
        mvpd = vars.getMvpd();
        token = vars.getToken();
        resource = vars.getResource();
        adLevel = vars.getAdLevel();
        // Through getMaxBitrate, a source left at 0 stores Integer.MAX_VALUE here. The copy's
        // field is then no longer 0, but both instances report the same value.
        maxBitrate = vars.getMaxBitrate();
        enableConvivaInClips = vars.isEnableConvivaInClips();
        initialBitrate = vars.getInitialBitrate();
        fixedBitrate = vars.getFixedBitrate();
        minBitrate = vars.getMinBitrate();

        authProvider = vars.getAuthProvider();
        nbcsgAuthEndpoint = vars.getNbcsgAuthEndpoint();
        reservedMaxBitrate = vars.getReservedMaxBitrate();
        reservedMaxBitrateIndex = vars.getReservedMaxBitrateIndex();
        // getStationValue never returns null, so the copy always holds a non-null station value.
        stationValue = vars.getStationValue();
        viewerID = vars.getViewerID();
        uoo = vars.getUoo();
        did = vars.getDid();

        //
        // video / http streaming
        //

        psshInfo = vars.getPsshInfo();
        // The PsshInfo assigned just above is the same object as the source's, not a clone.
        licenseServerUrl = vars.getLicenseServerUrl();
        dvrAdFlushing = vars.getDvrAdFlushing();
        dvrAdFlushRate = vars.getDvrAdFlushRate();
        // Reads the source's current service name through getDefaultCdnTokenService, not the
        // default constant.
        cdnTokenService = vars.getDefaultCdnTokenService();

        mode = vars.getMode();
        prof = vars.getProf();
        afid = vars.getAfid();
        csid = vars.getCsid();
        csidMobile = vars.getCsidMobile();
        csidTablet = vars.getCsidTablet();
        sfid = vars.getSfid();
        metr = vars.getMetr();
        nw = vars.getNw();
        device = vars.getDevice();
        deviceModel = vars.getDeviceModel();
        devicesPlatform = vars.getDevicesPlatform();
        contentType = vars.getContentType();
        channel = vars.getChannel();
        provider = vars.getProvider();
        userAgent = vars.getUserAgent();

        // Takes the source's list object, so changes made to that list through either instance are
        // seen by both.
        fragSchemas = vars.getFragSchemas();
        enableConviva = vars.getEnableConviva();
        fileWriteMode = vars.getFileWriteMode();
        nielsenDeviceGroup = vars.getNielsenDeviceGroup();
        nielsenPlatform = vars.getNielsenPlatform();
        nielsenAppId = vars.getNielsenAppId();
        // getStallInterval returns a boxed Long, which is unboxed back into the primitive field
        // here.
        stallInterval = vars.getStallInterval();
        stallCountMax = vars.getStallCountMax();
        fatalErrorRetryMax = vars.getFatalErrorRetryMax();

        vodAsset = vars.getVodAsset();
        startTime = vars.getStartTime();
        // The VAM object is shared with the source, not copied.
        vam = vars.getVam();

        flagsLivePreroll = vars.getFlagsLivePreroll();
        flagsLiveMidroll = vars.getFlagsLiveMidroll();
        flagsFERPreroll = vars.getFlagsFERPreroll();
        flagsFERMidroll = vars.getFlagsFERMidroll();
        flagsVODClipPreroll = vars.getFlagsVODClipPreroll();
        flagsVODClipMidroll = vars.getFlagsVODClipMidroll();

        daiType = vars.getDaiType();
        vMapCached = vars.getVMapCached();
        maxCachedVideoDuration = vars.getMaxCachedVideoDuration();

        return this;
    }

    private boolean overrideCaptionsCea708 = false;

    public boolean getOverrideCaptionsCea708() {
        return this.overrideCaptionsCea708;
    }

    public PlayerVars withOverrideCaptionsCea708(boolean overrideCaptionsCea708) {
        this.overrideCaptionsCea708 = overrideCaptionsCea708;
        return this;
    }

    private PsshInfo psshInfo;

    // content

    private String widevineLicenseString;
    private String drmShortToken;

    /**
     * Starts as DAIType.all, so getDaiType returns a non-null value until withDaiType(null) is
     * called.
     */
    private DAIType daiType = DAIType.all;
}
