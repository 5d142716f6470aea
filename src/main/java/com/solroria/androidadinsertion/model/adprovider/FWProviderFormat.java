/*
 * Builds ad-request URLs by joining query-string templates whose {NAME} placeholders are filled by
 * Interpolater.interpolate from a key/value map. format() starts from a VAM-derived URL or from
 * scheme, server, global and user sections, then adds slot sections for non-VOD assets and the ad
 * settings' companion strings, and fills the placeholders from the map that fillMap builds from
 * the cue, the FWAdProvider and this object's defaults. buildMidrollSections renders one slot
 * section per midroll cue from the same templates. It reads adOptions, which only format() sets,
 * so format() must run first on the same instance.
 */
package com.solroria.androidadinsertion.model.adprovider;

import android.text.TextUtils;

import com.solroria.androidadinsertion.DeviceKind;
import com.solroria.androidadinsertion.model.AdCue;
import com.solroria.androidadinsertion.model.AdOptions;
import com.solroria.androidadinsertion.model.AdSettings;
import com.solroria.androidadinsertion.model.ContentKind;
import com.solroria.androidadinsertion.model.vam.VAM;
import com.solroria.androidadinsertion.util.Interpolater;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public class FWProviderFormat implements Serializable
{
    private static final String EMPTY = "";

    /**
     * Slot template for midrolls. format() appends it after the base section, and
     * buildMidrollSections appends it once per cue; MAXD and MIND are ad durations in seconds and
     * CPSQ is the cue count.
     */
    private static final String DEfAULT_MIDROLL_SECTION = "&maxd={MAXD}&mind={MIND}&cpsq={CPSQ}";
    /**
     * Begins with '?', so it goes straight after the server path; the user and base sections that
     * follow each begin with ';'. NWID fills four keys from one network id.
     */
    private static final String DEFAULT_GLOBAL_SECTION = "?nw={NWID}&mode={MODE}&resp={RESPONSETYPE}&prof={NWID}:{PROFILEID}&csid={CSID}&caid={ASSETID}&asnw={NWID}&ssnw={NWID}&vdur={DURATION}&pvrn={PVRN}&vprn={VPRN}&flag={FLAG}&metr={METR}&afid={AFID}&sfid={SFID}&vip={ADDR}&vclr={VERSION}";
    private static final String DEFAULT_USER_SECTION = ";_fw_h_user_agent={USERAGENT}&_fw_ae={MVPD}{PARAMS}&_fw_vcid2={NWID}:{UUID}&ltlg={COORDINATES}&vip={ADDR}&_fw_player_width={WIDTH}&_fw_player_height={HEIGHT}&_fw_did={DID}&uoo={UOO}&nielsen_device_group={NDG}&nielsen_platform={NP}&_fw_nielsen_app_id={NAPPID}&comscore_did_x={CDX}&comscore_impl_type={CIT}&comscore_platform={CP}&comscore_device={CD}";
    /**
     * Opening of each ad slot section; with the midroll section appended it yields e.g.
     * ";slid=mid2&slau=midroll&tpos=120&ptgt=a&maxd=30&mind=30&cpsq=2".
     */
    private static final String DEFAULT_BASE_SECTION = ";slid={SLID}&slau={SLAU}&tpos={PLAYHEAD}&ptgt={PTGT}";
    private static final String DEFAULT_PREROLL_SECTION = "";

    private static final String DEFAULT_PARAMS = EMPTY;
    private static final String DEFAULT_SERVER = "29773.v.fwmrm.net/ad/g/1";
    private static final String DEFAULT_METR = "1031";
    private static final String DEFAULT_VIDEO_DURATION = "600";
    private static final String DEFAULT_RESPONSE_TYPE = "vmap";
    private static final String DEFAULT_CR_TYPE = "vast3ap";
    private static final String DEFAULT_PTGT = "a";

    /* Zone Ids */
    private static final String DEFAULT_PREROLL_SLOT_ID = "pre";
    private static final String DEFAULT_MIDROLL_SLOT_ID = "mid";

    /* Ad Unit Names */
    private static final String DEFAULT_PREROLL_AD_UNIT = "preroll";
    private static final String DEFAULT_MIDROLL_AD_UNIT = "midroll";

    /* Default Time Positions */
    private static final String DEFAULT_PREROLL_TIME_POSITION = "0";
    private static final String DEFAULT_MIDROLL_TIME_POSITION = EMPTY;

    /* Default TPCL values */
    private static final String DEFAULT_PREROLL_TPCL = EMPTY;
    private static final String DEFAULT_MIDROLL_TPCL = "MIDROLL";

    /* Default Start Position (Time) */
    private static final String DEFAULT_PREROLL_START_POSITION = "0";

    /* Default Banner PTGT */
    private static final String DEFAULT_BANNER_SLOT_TYPE = "p";

    /* Default VAST ad response type */
    private static final String DEFAULT_VAST_RESPONSE = "vast3";
    private static final String DEFAULT_VMAP_RESPONSE = "vmap1";

    /* Default User Agent for TV */
    private static final String DEFAULT_TV_USER_AGENT = "ExampleApp/1.0 (FireTV)";
    /* Default User Agent for Mobile */
    private static final String DEFAULT_MOBILE_USER_AGENT = "ExampleApp/1.0 (Android)";
    /* Default User Agent for Tablet */
    private static final String DEFAULT_TABLET_USER_AGENT = "ExampleApp/1.0 (Android)";

    /* Default VOD/Live Mode */
    private static final String DEFAULT_LIVE_MODE = "live";
    private static final String DEFAULT_VOD_MODE = "on-demand";

    private static final String DEFAULT_FLAGS_LIVE_PREROLL = "+qtcb-fbad+exvt-vicb-slcb+sltp+amsl-emcr-play-uapl+vicb";
    private static final String DEFAULT_FLAGS_LIVE_MIDROLL = "+qtcb-fbad-vicb-slcb+sltp+amsl-emcr-play-uapl";

    private static final String DEFAULT_FLAGS_FER_PREROLL = DEFAULT_FLAGS_LIVE_PREROLL;
    private static final String DEFAULT_FLAGS_FER_MIDROLL = "+qtcb-fbad+exvt-vicb-slcb+sltp+amsl-emcr-play-uapl";

    public static final String DEFAULT_VOD_PREROLL_FLAGS = "+qtcb+fbad+vicb+slcb+sltp+amsl+emcr-play-uapl";
    public static final String DEFAULT_VOD_MIDROLL_FLAGS = "+qtcb+fbad-vicb+slcb+sltp+amsl+emcr-play-uapl";

    private static final String[] DEFAULT_COMPANIONS = {
            ";slid=728companion&slau=FW%20Video-728x90%7CFW%20Video-970x66&ptgt=p&flag=+cmpn&w=728&h=90&cd=728%2C90%7C970%2C66",
            ";slid=728fullscreen&slau=FW%20Video-728x90-Image&ptgt=p&flag=+cmpn&w=728&h=90&cd=728%2C90%7C970%2C66",
            ";slid=300companion&slau=FW%20Video-300x250%7CFW%20Video-300x600&ptgt=p&flag=+cmpn&w=300&h=250&cd=300%2C250%7C300%2C600"
    };
    private static final String DEFAULT_MOBILE_COMPANION = ";slid={WIDTH}companion&slau=FW%20Video-{WIDTH}x{HEIGHT}&ptgt=p&flag=+cmpn&w={WIDTH}&h={HEIGHT}&cd={WIDTH}%2C{HEIGHT}";

    private static final String[] DEFAULT_MOBILE_COMPANIONS = {
            DEFAULT_MOBILE_COMPANION
    };
    private static final boolean DEFAULT_INCLUDE_COMPANIONS = false;

    /* Ad Details */
    private String serverUrl = DEFAULT_SERVER;

    /**
     * Working templates, initialised from the defaults above. format() overwrites
     * globalSectionFormat with the provider's non-empty format, and the replacement stays in this
     * field for later calls.
     */
    private String globalSectionFormat = DEFAULT_GLOBAL_SECTION;
    private String userSectionFormat = DEFAULT_USER_SECTION;
    private String baseAdSectionFormat = DEFAULT_BASE_SECTION;
    private String adSectionFormatPreroll = DEFAULT_PREROLL_SECTION;
    private String adSectionFormatMidroll = DEfAULT_MIDROLL_SECTION;

    private String flagsLivePreroll = DEFAULT_FLAGS_LIVE_PREROLL;
    private String flagsLiveMidroll = DEFAULT_FLAGS_LIVE_MIDROLL;

    private String flagsFERPreroll = DEFAULT_FLAGS_FER_PREROLL;
    private String flagsFERMidroll = DEFAULT_FLAGS_FER_MIDROLL;

    private String flagsVODClipPreroll = DEFAULT_VOD_PREROLL_FLAGS;
    private String flagsVODClipMidroll = DEFAULT_VOD_MIDROLL_FLAGS;

    private String pvrn = EMPTY;
    private String vprn = EMPTY;
    private String addr = EMPTY;
    private String coordinates = EMPTY;
    private String uuid = EMPTY;

    // in seconds
    private String maxd = EMPTY;
    private String mind = EMPTY;
    // position in stream
    private String cpqs = EMPTY;
    private String videoDuration = DEFAULT_VIDEO_DURATION;
    /**
     * When this equals "vmap", fillMap sends vmapResponse as RESPONSETYPE; any other value sends
     * vastResponse.
     */
    private String responseType = DEFAULT_RESPONSE_TYPE;
    private String vastResponse = DEFAULT_VAST_RESPONSE;
    private String vmapResponse = DEFAULT_VMAP_RESPONSE;
    private String params = DEFAULT_PARAMS;
    private String crType = DEFAULT_CR_TYPE;
    private String metr = DEFAULT_METR;

    private String prerollSlotId = DEFAULT_PREROLL_SLOT_ID;
    private String prerollStartPosition = DEFAULT_PREROLL_START_POSITION;
    private String prerollTpcl = DEFAULT_PREROLL_TPCL;
    private String ptgt = DEFAULT_PTGT;
    /**
     * Becomes PLAYHEAD for every format() call, whether preroll or midroll, and TPCL for prerolls.
     */
    private String prerollTimePosition = DEFAULT_PREROLL_TIME_POSITION;
    private String prerollAdUnit = DEFAULT_PREROLL_AD_UNIT;

    /**
     * Prefix of the midroll SLID: fillMap appends the cue id and buildMidrollSections the cue
     * count, e.g. "mid" + 3 gives "mid3".
     */
    private String midrollSlotId = DEFAULT_MIDROLL_SLOT_ID;
    private String midrollTimePosition = DEFAULT_MIDROLL_TIME_POSITION;
    private String midrollAdUnit = DEFAULT_MIDROLL_AD_UNIT;
    private String midrollTpcl = DEFAULT_MIDROLL_TPCL;

    private String bannerSlotType = DEFAULT_BANNER_SLOT_TYPE;

    private String tvUserAgent = DEFAULT_TV_USER_AGENT;
    private String mobileUserAgent = DEFAULT_MOBILE_USER_AGENT;
    private String tabletUserAgent = DEFAULT_TABLET_USER_AGENT;

    private String liveMode = DEFAULT_LIVE_MODE;
    private String vodMode = DEFAULT_VOD_MODE;

    private boolean includeCompanions = DEFAULT_INCLUDE_COMPANIONS;

    private String[] companions = DEFAULT_COMPANIONS;
    private String[] mobileCompanions = DEFAULT_MOBILE_COMPANIONS;

    /**
     * Options of the last cue passed to format(); null until then, and buildMidrollSections
     * dereferences it.
     */
    private AdOptions adOptions = null;

    public FWProviderFormat() {}

    /**
     * Returns the complete request URL for one cue. The placeholder map is built before the
     * template is chosen, but the substitution runs only at the end, so every appended section,
     * companions included, gets its placeholders filled.
     */
    public String format(final AdCue adCue, final String uuid, final FWAdProvider fwAdProvider, final String assetId) {
        this.adOptions = adCue.getAdOptions();

        // A cue with a null id gets the literal "-1", which then matches, so a cue without an id
        // is treated as a preroll.
        final boolean isPreroll = (adCue.getId() != null ? adCue.getId() : "-1") == "-1";
        final Map<String, String> params = fillMap(adCue, uuid, fwAdProvider, assetId);
        final StringBuilder builder;

        // On the VAM path the server URL, the global and user templates and the provider's global
        // format are all bypassed; only the slot sections and companions below are added to the
        // VAM string.
        if (adOptions.getEnableVam() && adOptions.getVam() != null) {
            builder = new StringBuilder(formatFromVam(adCue, adOptions.getVam(), assetId));
        } else {
            if (fwAdProvider.getGlobalSectionFormat() != null && !fwAdProvider.getGlobalSectionFormat().isEmpty())
                globalSectionFormat = fwAdProvider.getGlobalSectionFormat();

            builder = new StringBuilder(
                        (fwAdProvider.isUseHttps() ? "https" : "http")
                        + "://"
                        + serverUrl
                        + globalSectionFormat
                        + userSectionFormat
            );
        }

        // Slot sections are added only for non-VOD assets. A preroll gets the base section plus
        // the empty default preroll section, so its slot has no maxd, mind or cpsq.
        if ( !adOptions.getVodAsset() ) {
            builder.append(baseAdSectionFormat);
            builder.append(isPreroll ? adSectionFormatPreroll : adSectionFormatMidroll);
        }

        // The companions come from the cue's AdSettings, which must be non-null here along with
        // the list it returns; an empty list adds nothing.
        final ArrayList<String> companions = adOptions.getAdSettings().getCompanions();

        if ( companions.size() > 0 )
            for (final String companion : companions)
                builder.append(companion);

        // fill in the placeholders
        final String base = builder.toString();
        return Interpolater.interpolate(base, params);
    }


    private String formatFromVam(final AdCue adCue, final VAM vam, final String assetId) {
        final String baseUrl = vam.getBaseUrlIpv4();

        final String globalParameters = vam.buildGlobalParametersString();
        final String keyValues = vam.buildKeyValuesString();

        String result = baseUrl;
        if ( !globalParameters.isEmpty() )
            result += globalParameters;

        if ( !keyValues.isEmpty() )
            result += (globalParameters.isEmpty() ? "" : ";") + keyValues;

        // swap the given asset id into the caid parameter
        if ( assetId != null && !assetId.isEmpty() )
            result = result.replaceAll("caid=\\w+", "caid=" + assetId);

        return result;
    }

    /**
     * Returns the concatenated midroll slot sections, or an empty string for a null or empty array
     * or a VOD asset. format() must have been called first, because adOptions is read here.
     */
    public String buildMidrollSections(final AdCue[] midrollAdCues,
                                       final boolean reportPlayhead) {
        if (midrollAdCues == null || midrollAdCues.length == 0)
            return EMPTY;

        if ( adOptions.getVodAsset() ) return EMPTY;

        final StringBuilder sb = new StringBuilder();
        final StringBuilder template = new StringBuilder();
        template.append( baseAdSectionFormat )
                .append( adSectionFormatMidroll )
                 ;
        // Any literal "tpos=0" in the template is turned back into a placeholder, so each cue gets
        // its own playhead value.
        final String _template = template.toString().replace("tpos=0", "tpos={PLAYHEAD}");
        // The map is reused across cues. SLAU and PTGT are set once, and every other key in the
        // template is overwritten on each iteration, so no value from an earlier cue leaks into
        // the next.
        final Map<String, String> params = new HashMap<String, String>();

        params.put("SLAU", midrollAdUnit);
        params.put("PTGT", emptyIfNull(ptgt));

        for (int i = 0; i < midrollAdCues.length; i++) {
            final AdCue adCue = midrollAdCues[i];
            // Preroll cues are skipped, so the output can be empty even when the array is not.
            if (adCue.getPreroll()) continue; // this is not for preroll

            final int position = adCue.getCount();
            final String positionStr = "" + position;
            // Integer division turns milliseconds into whole seconds, dropping the remainder:
            // 30500 ms becomes 30.
            final Long duration = adCue.getDuration() / 1000;
            final Long startTime = adCue.getStartTime() / 1000;
            final String durationStr = "" + duration;
            final String startTimeString = "" + startTime;
            // With reportPlayhead set, every slot reports tpos=0; otherwise the cue's start time
            // is used, e.g. 120000 ms gives "120".
            params.put("PLAYHEAD", (reportPlayhead) ? "0" : startTimeString);
            params.put("MIND", durationStr);
            params.put("MAXD", durationStr);
            params.put("CPSQ", positionStr);
            params.put("SLID", midrollSlotId + position);

            final String cueSection = Interpolater.interpolate(_template, params);
            Timber.i("ad cueSection %s is %s", i, cueSection);
            sb.append(cueSection);
        }

        return sb.toString();
    }


    /**
     * Builds the placeholder values for format(). Values that are only defaults live in this
     * object's fields, while per-request values come from the provider and the cue.
     */
    private Map<String, String> fillMap(final AdCue adCue, final String uuid, final FWAdProvider fwAdProvider, final String assetId) {
        final AdSettings adSettings = adCue.getAdOptions().getAdSettings();
        final ContentKind contentKind = fwAdProvider.getPlaybackType();
        final String cueId = (adCue.getId() != null)
                ? adCue.getId()
                : "-1";
        final boolean isPreroll = cueId == "-1";
        final boolean isLive = contentKind == ContentKind.LIVE;

        // A null or empty asset id falls back to the provider's own asset id.
        String _assetId = assetId;
        if ( assetId == null || assetId.isEmpty() )
            _assetId = fwAdProvider.getAssetId();


        final Map<String, String> params = new HashMap<String, String>();
        String flags = EMPTY;
        // Flags come first from AdSettings for the content kind and cue type. The switch has no
        // default case, so other kinds keep the empty string and reach the fallback below.
        if (adSettings != null)
            switch (contentKind) {
                case VIDEO_ON_DEMAND_CLIP: flags = isPreroll ? adSettings.getFlagsVODClipPreroll() : adSettings.getFlagsVODClipMidroll(); break;
                case LIVE: flags = isPreroll ? adSettings.getFlagsLivePreroll() : adSettings.getFlagsLiveMidroll(); break;
                case FULL_EVENT_REPLAY: flags = isPreroll ? adSettings.getFlagsFERPreroll() : adSettings.getFlagsFERMidroll(); break;
        }
        // An empty or null flag string is replaced by this object's defaults. Every kind other
        // than VOD clip and LIVE takes the full-event-replay flags.
        if (TextUtils.isEmpty(flags)) {
            if (contentKind == ContentKind.VIDEO_ON_DEMAND_CLIP)
                flags = isPreroll ? this.flagsVODClipPreroll : flagsVODClipMidroll;
            else if (contentKind == ContentKind.LIVE)
                flags = isPreroll ? flagsLivePreroll : flagsLiveMidroll;
            else
                flags = isPreroll ? flagsFERPreroll : flagsFERMidroll;
        }

        params.put("FLAG", flags);

        /* Ad Format Details */
        params.put("MODE", isLive ? liveMode : vodMode);
        params.put("RESPONSETYPE", emptyIfNull(responseType.equals("vmap") ? vmapResponse : vastResponse));

        params.put("UOO", fwAdProvider.getUoo());
        params.put("DID", fwAdProvider.getDid());
        // A Fire TV device sends empty Nielsen device group and platform values.
        params.put("NDG", fwAdProvider.getDevice().equals(DeviceKind.FIRETV.getName()) ? "" : fwAdProvider.getNielsenDeviceGroup());
        params.put("NP", fwAdProvider.getDevice().equals(DeviceKind.FIRETV.getName()) ? "" : fwAdProvider.getNielsenPlatform());
        params.put("NAPPID", fwAdProvider.getNielsenAppId());
        // These "none" values are always replaced by the branch below, which sets all four keys
        // either way.
        params.put("CDX", "none");
        params.put("CIT", "none");
        params.put("CP", "none");
        params.put("CD", "none");

        params.put("NWID", emptyIfNull(fwAdProvider.getNwid()));
        params.put("CSID", emptyIfNull(fwAdProvider.getCsid()));

        // comscore values are only sent when uoo is "0" and the device is not a Fire TV
        if (fwAdProvider.getUoo().equals("0") && !fwAdProvider.getDevice().equals(DeviceKind.FIRETV.getName())) {
            params.put("CDX", fwAdProvider.getDid());
            params.put("CIT", "a");
            params.put("CP", adSettings.getDevice());
            params.put("CD", adSettings.getDeviceModel());
        } else {
            params.put("CDX", "none");
            params.put("CIT", "none");
            params.put("CP", "none");
            params.put("CD", "none");
        }

        params.put("ASSETID", emptyIfNull(_assetId));
        params.put("DURATION", emptyIfNull(fwAdProvider.getVdur()));
        params.put("METR", metr);
        // Concatenating with "" turns the value into text whatever its type, rather than passing
        // it through emptyIfNull.
        params.put("PVRN", fwAdProvider.getPvrn() + "");
        params.put("VPRN", fwAdProvider.getVprn() + "");
        params.put("AFID", emptyIfNull(fwAdProvider.getAfid()));
        params.put("SFID", emptyIfNull(fwAdProvider.getSfid()));
        params.put("ADDR", emptyIfNull(fwAdProvider.getVip()));
        params.put("VERSION", emptyIfNull(fwAdProvider.getVclr()));

        /* Player Details */
        params.put("PLAYERWIDTH", emptyIfNull(fwAdProvider.getPlayerWidth()));
        params.put("PLAYERHEIGHT", emptyIfNull(fwAdProvider.getPlayerHeight()));
        params.put("HEIGHT", emptyIfNull(fwAdProvider.getPlayerHeight()));
        params.put("WIDTH", emptyIfNull(fwAdProvider.getPlayerWidth()));

        /* User Details */
        params.put("PARAMS", emptyIfNull(fwAdProvider.getParams()));
        params.put("USERAGENT", emptyIfNull(fwAdProvider.getUserAgent()));
        params.put("PROFILEID", emptyIfNull(fwAdProvider.getProfileId()));

        params.put("MVPD", emptyIfNull(fwAdProvider.getMvpdId()));

        /* "Device" Data */
        params.put("UUID", emptyIfNull(uuid));
        params.put("COORDINATES", emptyIfNull(fwAdProvider.getLtlg()));

        /* Individual Ad Details */
        params.put("SLID", isPreroll ? prerollSlotId : (midrollSlotId + cueId));
        params.put("SLAU", isPreroll ? prerollAdUnit : midrollAdUnit);
        params.put("PLAYHEAD", emptyIfNull(prerollTimePosition));
        params.put("PTGT", emptyIfNull(ptgt));

        // Midroll durations are whole seconds by integer division; prerolls send empty maxd and
        // mind.
        params.put("MAXD", isPreroll ? EMPTY : String.valueOf(adCue.getDuration() / 1000));
        params.put("MIND", isPreroll ? EMPTY : String.valueOf(adCue.getDuration() / 1000));
        params.put("CPSQ", isPreroll ? EMPTY : String.valueOf(adCue.getCount()));

        params.put("TPCL", isPreroll ? prerollTimePosition : midrollTpcl );

        return params;
    }

    /**
     * Turns null into an empty string so that null values are sent as blanks rather than as the
     * text "null".
     */
    private static String emptyIfNull(final String s) {
        return (s == null) ? "" : s;
    }
}
