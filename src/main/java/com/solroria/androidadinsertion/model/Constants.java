/*
 * Holds the shared strings and numbers that the ad-insertion code uses to build ad-request query
 * strings, name ad tracking events, recognise and write HLS playlist tags, and key stored user
 * preferences. Two AdSettings instances are built once, when the class is first loaded. A
 * date-format factory and a shared decimal format cover time and number output. Most
 * request-building values are public, static and not final, so any code can reassign them at
 * runtime and every later reader sees the new value. The tag and event names from
 * AD_TRACKING_START onward are final.
 */
package com.solroria.androidadinsertion.model;

import android.annotation.SuppressLint;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class Constants {

    public static final String RE_AD_MANAGER_UUID = "re-ad-manager-uuid";

    //Ad GETURL constants
    public static String AD_SLOT_TYPE = "a";
    public static String BANNER_SLOT_TYPE = "p";
    //PREROLL
    public static String PREROLL_TIME_POSITION = "0";
    public static String PREROLL_SLOT_ID = "pre";
    public static String FW_FLAGS_PREROLL = "+sltp-slcb+qtcb+aeti+exvt+emcr+ssus";
    public static String PREROLL_AD_UNIT = "preroll";
    /**
     * Has no scheme and already ends with '?', so a caller must put the scheme in front and append
     * query parameters without adding another '?'.
     */
    public static String SERVER_URL = "YOUR_NETWORK_ID.v.fwmrm.net/ad/g/1?";
    public static String NO_PLAYER_AVAILABLE = "No Player Currently Available";
    //MIDROLL
    public static String MIDROLL_TIME_POSITION = "0";
    public static String MIDROLL_SLOT_ID = "mid1";

    /**
     * Each companion fragment begins with ';' and carries its own URL-encoded parameters, where
     * %20 is a space and %2C a comma, with alternative sizes separated by '|'.
     */
    public static String COMPANION_728x90_FULLSCREEN = ";slid=728fullscreen&slau=FW%20Video-728x90-Image&ptgt=p&flag=+cmpn&w=728&h=90&cd=728%2C90|970%2C66";
    public static String COMPANION_728x90 = ";slid=728companion&slau=FW%20Video-728x90|FW%20Video-970x66&ptgt=p&flag=+cmpn&w=728&h=90&cd=728%2C90|970%2C66";
    public static String COMPANION_300x250 = ";slid=300companion&slau=FW%20Video-300x250|FW%20Video-300x600&ptgt=p&flag=+cmpn&w=300&h=250&cd=300%2C250|300%2C600";
    /**
     * {width} and {height} are literal text tokens, and every occurrence must be replaced with the
     * companion size before the string is sent; for example 320 and 50 give slid=320companion and
     * cd=320%2C50.
     */
    public static String COMPANION_MOBILE = ";slid={width}companion&slau=FW%20Video-{width}x{height}&ptgt=p&flag=+cmpn&w={width}&h={height}&cd={width}%2C{height}";

    public static String CR_TYPE = "vast3ap";
    public static String DEFAULT_CAPABILITIES = "7";
    public static String RESPONSE_TYPE = "vast3";

    public static String MODE = "live";

    /**
     * Same flag string as FW_FLAGS_PREROLL except that it has no +exvt token.
     */
    public static String FW_FLAGS_MIDROLL = "+sltp-slcb+qtcb+aeti+emcr+ssus";
    /**
     * Ten minutes in milliseconds: 10 × 60 × 1000 = 600000.
     */
    public static Long TEN_MINUTES = 600000L;

    /**
     * Built once when Constants is first loaded and not final, so code may replace it. The two
     * default settings differ only in their sfid value.
     */
    public static AdSettings DEFAULT_AD_SETTINGS = new AdSettings.Builder()
            .withNwId("YOUR_NW_ID")
            .withProfileId("YOUR_PROFILE_ID")
            .withAfid("YOUR_AFID")
            .withSfid("YOUR_SFID")
            .withAssetId("YOUR_ASSET_ID")
            .build();

    public static AdSettings DEFAULT_CLIP_AD_SETTINGS = new AdSettings.Builder()
            .withNwId("YOUR_NW_ID")
            .withProfileId("YOUR_PROFILE_ID")
            .withAfid("YOUR_AFID")
            .withSfid("YOUR_CLIP_SFID")
            .withAssetId("YOUR_ASSET_ID")
            .build();

    /**
     * Kept as a String rather than a number, so it must be parsed before any arithmetic.
     */
    public static String VIDEO_DURATION = "600";

    // Ad tracking event names
    public static final String AD_TRACKING_START = "start";
    public static final String AD_TRACKING_FIRST_QUARTILE = "firstQuartile";
    public static final String AD_TRACKING_MIDPOINT = "midpoint";
    public static final String AD_TRACKING_THIRD_QUARTILE = "thirdQuartile";
    public static final String AD_TRACKING_COMPLETE = "complete";
    public static final String AD_TRACKING_MUTE = "mute";
    public static final String AD_TRACKING_UNMUTE = "unmute";
    public static final String AD_TRACKING_PAUSE = "pause";
    public static final String AD_TRACKING_RESUME = "resume";
    public static final String AD_TRACKING_REWIND = "rewind";
    public static final String AD_TRACKING_FULLSCREEN = "fullscreen";
    public static final String AD_TRACKING_EXIT_FULLSCREEN = "exitFullscreen";
    public static final String AD_TRACKING_EXPAND = "expand";
    public static final String AD_TRACKING_COLLAPSE = "collapse";
    public static final String AD_TRACKING_CREATIVE_VIEW = "creativeView";

    public static final String NO_CC_LANG_SELECTED = "NoSelectedLanguage";

    //user ad settings
    public static final String LIMIT_AD_TRACKING = "LimitAdTracking";

    public static final String MAP_TAG_URI = "EXT-X-MAP:URI";

    public static final String WIDEVINE_KEY_INDENTIFIER = "urn:uuid";
    public static final String LICENSE_URL = "https://cwip-shaka-proxy.appspot.com/no_auth";

    // HLS constants
    public static final String HLS_FORMAT = ".m3u8";
    public static final String VTT_FORMAT = ".vtt";
    public static final String WEBVTT_FORMAT = ".webvtt";

    // PLAYLIST constants
    public static final String PLAYLIST_HEADER = "#EXTM3U";

    // CAID_TYPES constants
    public static final String CAID_CUETYPE = "cuetype";

    // HLS Tag Strings
    public static final String TAG_PREFIX = "#EXT";
    public static final String HLS = "hls";
    public static final String TYPE_AUDIO = "AUDIO";
    public static final String TYPE_VIDEO = "VIDEO";
    public static final String TYPE_SUBTITLES = "SUBTITLES";
    public static final String TYPE_CLOSED_CAPTIONS = "CLOSED-CAPTIONS";
    public static final String ATTR_YES = "YES";
    public static final String ATTR_NAME = "NAME";
    public static final String ATTR_URI = "URI";
    public static final String ATTR_AUTOSELECT = "AUTOSELECT";
    public static final String ATTR_DEFAULT = "DEFAULT";
    public static final String ATTR_FRAME_RATE = "FRAME-RATE";
    public static final String ATTR_AVERAGE_BANDWIDTH = "AVERAGE-BANDWIDTH";
    public static final String ATTR_BANDWIDTH = "BANDWIDTH";
    public static final String ATTR_CODECS = "CODECS";
    public static final String ATTR_TYPE = "TYPE";
    public static final String ATTR_LANGUAGE = "LANGUAGE";
    public static final String ATTR_GROUP_ID = "GROUP-ID";
    public static final String ATTR_INSTREAM_ID = "INSTREAM-ID";

    public static final String BASE64_PREFIX = "data:text/plain;base64";

    public static final String USER_SELECTED_CC_LANGUAGE = "UserSelectedCCLanguage";
    public static final String USER_SELECTED_AUDIO_LANGUAGE = "UserSelectedAudioLanguage";

    public static final int VIDEO_BUFFER_SEGMENTS = 50;

    /**
     * 16 × 1024 = 16384 bytes.
     */
    public static final int BUFFER_SEGMENT_SIZE = 16 * 1024;

    public static final String SHARED_PREFS_FILENAME = "com.solroria.androidadinsertion";

    // Stitching constants

    public static final String TAG_CUE_OUT = "EXT-X-CUE-OUT";
    public static final String TAG_CUE_OUT_DURATION = "EXT-X-CUE-OUT:DURATION";
    public static final String TAG_CUE_OUT_CONT = "EXT-X-CUE-OUT-CONT";
    public static final String TAG_CUE_IN = "EXT-X-CUE-IN";
    public static final String TAG_CUE_TYPE_SPLICE_OUT = "EXT-X-CUE:TYPE=\"SpliceOut\"";
    public static final String TAG_KEY = "#EXT-X-KEY";
    public static final String TAG_INIT_SEGMENT = "#EXT-X-MAP";
    public static final String TAG_PLAYLIST_TYPE = "#EXT-X-PLAYLIST-TYPE";
    public static final String TAG_DISCONTINUITY = "#EXT-X-DISCONTINUITY";
    public static final String TAG_DISCONTINUITY_SEQUENCE = "#EXT-X-DISCONTINUITY-SEQUENCE";
    public static final String TAG_START = "#EXT-X-START";
    public static final String TAG_TARGET_DURATION = "#EXT-X-TARGETDURATION";
    public static final String TAG_MEDIA_SEQUENCE = "#EXT-X-MEDIA-SEQUENCE";

    public static final String TAG_VERSION = "#EXT-X-VERSION";
    public static final String TAG_PROGRAM_DATE_TIME = "#EXT-X-PROGRAM-DATE-TIME";
    public static final String TAG_MEDIA = "#EXT-X-MEDIA";
    public static final String TAG_ENDLIST = "#EXT-X-ENDLIST";
    public static final String TAG_BYTERANGE = "#EXT-X-BYTERANGE";


    /**
     * Has no '#', while TAG_MEDIA_DURATION holds the same tag with it.
     */
    public static final String TAG_EXTINF = "EXTINF";
    /**
     * Format strings for String.format, where each %s takes one argument in order; for example
     * EXTINF_STITCH_FORMAT with "6.006" gives #EXTINF:6.006.
     */
    public static final String EXTINF_STITCH_FORMAT = "#EXTINF:%s";
    public static final String EXTINF_LTC_STITCH_FORMAT = "#EXTINF:%s,LTC=%s";
    public static final String EXT_X_AD_INFO_STITCH_FORMAT = "#EXT-X-AD-INFO:cueSubIndex=%s,adDuration=%s,adTime=%s,vastId=%s";
    /**
     * Takes the same four arguments as EXT_X_AD_INFO_STITCH_FORMAT and differs from it only by the
     * space after the first comma.
     */
    public static final String EXT_X_AD_INFO_STITCH_PREROLL = "#EXT-X-AD-INFO:cueSubIndex=%s, adDuration=%s,adTime=%s,vastId=%s";
    public static final String TAG_KEY_METHOD_EMPTY_TAG = "#EXT-X-KEY:METHOD=NONE";
    public static final String TAG_STREAM_INF = "#EXT-X-STREAM-INF";
    public static final String TAG_MEDIA_DURATION = "#EXTINF";
    public static final String TAG_INDEPENDENT_SEGMENTS = "#EXT-X-INDEPENDENT-SEGMENTS";


    /**
     * Returns a new formatter on every call, set to UTC so times read the same on any device. The
     * ZZZ pattern writes the zone as a four-digit offset such as +0000, not as Z or +00:00.
     */
    public static SimpleDateFormat createHlsDateFormat() {
        SimpleDateFormat formatter = getUtcDateFormat();
        // Needed because the formatter from getUtcDateFormat uses the device's default time zone;
        // without this line timestamps would carry the local offset.
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

        return formatter;
    }

    /**
     * Lint flags a SimpleDateFormat built without an explicit Locale; the suppression leaves the
     * default locale in use.
     */
    @SuppressLint("SimpleDateFormat")
    private static SimpleDateFormat getUtcDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZ");
    }

    /**
     * Always prints exactly three decimals with HALF_EVEN rounding; for example 6.0056 gives
     * "6.006", 2 gives "2.000" and 0.5 gives "0.500". The decimal separator follows the default
     * locale.
     */
    public static DecimalFormat DOT_AND_THREE_PLACES = new DecimalFormat("0.000");
}
