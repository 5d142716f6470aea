/*
 * Holds one complete set of ad-request settings: identifiers, URL-style templates with brace
 * tokens, flag strings, device and measurement fields, companion lists and view timing, each
 * defaulting to a constant in the companion object. mergeAdSettings layers two sets. It builds a
 * fresh instance in which each property takes the receiver's value when that value differs from
 * its companion default, and otherwise takes the argument's value. The companion constants
 * therefore serve twice: as constructor defaults, and as the marker for "not set" during a merge.
 * Changing a default changes both roles at once.
 */
package com.solroria.common.models

/**
 * Every constructor parameter has a default, so AdSettings() is valid; the merge relies on that.
 * Because this is a data class with only var properties, equals, hashCode and copy cover every
 * field, and changing a field on an instance already used as a map key or set element changes its
 * hash.
 */
data class AdSettings(
    var nwID: String = DEFAULT_NW_ID,
    var profileID: String = DEFAULT_PROFILE_ID,
    var profileIDCMAF: String = DEFAULT_PROFILE_ID_CMAF,
    var afid: String = DEFAULT_AFID,
    var sfid: String = DEFAULT_SFID,
    var assetId: String = DEFAULT_ASSET_ID,
    var csid: String = DEFAULT_CSID,
    var csidMobile: String = DEFAULT_CSID_MOBILE,
    var csidTablet: String = DEFAULT_CSID_TABLET,
    var serverUrl: String = DEFAULT_SERVER_URL,
    var globalSectionFormat: String = DEFAULT_GLOBAL_SECTION_FORMAT,
    var userSectionFormat: String = DEFAULT_USER_SECTION_FORMAT,
    var nielsenSectionFormat: String = DEFAULT_NIELSEN_SECTION_FORMAT,
    var comscoreSectionFormat: String = DEFAULT_COMSCORE_SECTION_FORMAT,
    var baseAdSectionFormat: String = DEFAULT_BASE_AD_SECTION_FORMAT,
    var adSectionFormatPreroll: String = DEFAULT_AD_SECTION_FORMAT_PREROLL,
    var adSectionFormatMidroll: String = DEFAULT_AD_SECTION_FORMAT_MIDROLL,
    var flagsLivePreroll: String = DEFAULT_FLAGS_LIVE_PREROLL,
    var flagsLiveMidroll: String = DEFAULT_FLAGS_LIVE_MIDROLL,
    var flagsFerPreroll: String = DEFAULT_FLAGS_FER_PREROLL,
    var flagsFerMidroll: String = DEFAULT_FLAGS_FER_MIDROLL,
    var flagsVodClipPreroll: String = DEFAULT_FLAGS_VOD_CLIP_PREROLL,
    var flagsVodClipMidroll: String = DEFAULT_FLAGS_VOD_CLIP_MIDROLL,
    var pvrn: String = DEFAULT_PVRN,
    var vprn: String = DEFAULT_VPRN,
    var addr: String = DEFAULT_ADDR,
    var coordinates: String = DEFAULT_COORDINATES,
    var uuid: String = DEFAULT_UUID,
    var maxd: String = DEFAULT_MAXD,
    var mind: String = DEFAULT_MIND,
    var cpsq: String = DEFAULT_CPSQ,
    var deviceType: String = DEFAULT_DEVICE_TYPE,
    var uoo: String = DEFAULT_UOO,
    var did: String = DEFAULT_DID,
    var chrContext: String = DEFAULT_CHR_CONTEXT,
    var videoDuration: String = DEFAULT_VIDEO_DURATION,
    var responseType: String = DEFAULT_RESPONSE_TYPE,
    var vastResponse: String = DEFAULT_VAST_RESPONSE,
    var vmapResponse: String = DEFAULT_VMAP_RESPONSE,
    var params: String = DEFAULT_PARAMS,
    var crType: String = DEFAULT_CR_TYPE,
    var metr: String = DEFAULT_METR,
    var prerollSlotId: String = DEFAULT_PREROLL_SLOT_ID,
    var prerollStartPosition: String = DEFAULT_PREROLL_START_POSITION,
    var prerollTpcl: String = DEFAULT_PREROLL_TPCL,
    var ptgt: String = DEFAULT_PTGT,
    var prerollTimePosition: String = DEFAULT_PREROLL_TIME_POSITION,
    var prerollAdUnit: String = DEFAULT_PREROLL_AD_UNIT,
    var midrollSlotId: String = DEFAULT_MIDROLL_SLOT_ID,
    var midrollTimePosition: String = DEFAULT_MIDROLL_TIME_POSITION,
    var midrollAdUnit: String = DEFAULT_MIDROLL_AD_UNIT,
    var midrollTpcl: String = DEFAULT_MIDROLL_TPCL,
    var bannerSlotType: String = DEFAULT_BANNER_SLOT_TYPE,
    var tvUserAgent: String = DEFAULT_TV_USER_AGENT,
    var mobileUserAgent: String = DEFAULT_MOBILE_USER_AGENT,
    var tabletUserAgent: String = DEFAULT_TABLET_USER_AGENT,
    var liveMode: String = DEFAULT_LIVE_MODE,
    var vodMode: String = DEFAULT_VOD_MODE,
    var includeCompanions: Boolean = DEFAULT_INCLUDE_COMPANIONS,
    var companions: List<String> = DEFAULT_COMPANIONS,
    var mobileCompanions: List<String> = DEFAULT_MOBILE_COMPANIONS,
    var playerHeight: String = DEFAULT_PLAYER_HEIGHT,
    var playerWidth: String = DEFAULT_PLAYER_WIDTH,
    var viewTimes: List<Long> = DEFAULT_VIEW_TIMES,
    var viewInterval: Long = DEFAULT_VIEW_INTERVAL,
    var mode: String = DEFAULT_MODE,
    var prof: String = DEFAULT_PROF,
    var nw: String = DEFAULT_NW,
    var enablePauseAds: Boolean = DEFAULT_ENABLE_PAUSE_ADS,
    var nielsenDeviceGroup: String = DEFAULT_NIELSEN_DEVICE_GROUP,
    var nielsenPlatform: String = DEFAULT_NIELSEN_PLATFORM,
    var nielsenFwApId: String = DEFAULT_NIELSEN_FW_APP_ID,
    var comscoreDidX: String = DEFAULT_COMSCORE_DID_X,
    var comscoreImplType: String = DEFAULT_COMSCORE_IMPL_TYPE,
    var comscorePlatform: String = DEFAULT_COMSCORE_PLATFORM,
    var comscoreDevice: String = DEFAULT_COMSCORE_DEVICE,
    var fwAppBundle: String = DEFAULT_FW_APP_BUNDLE,
    var contentType: String = DEFAULT_CONTENT_TYPE
) {

    // The receiver overrides the argument field by field, and the argument fills in whatever the
    // receiver left at its default. Calls can be chained: a.mergeAdSettings(b).mergeAdSettings(c)
    // gives a priority over b, and b over c. A value the receiver sets equal to its default cannot
    // override the argument, because it is indistinguishable from an unset value. Neither input is
    // modified.
    fun mergeAdSettings(adSettings: AdSettings): AdSettings {

        // The merge starts from an all-default instance and overwrites every property below. A
        // property added to the constructor but not assigned here stays at its default in the
        // merged result, whatever the two inputs hold.
        val settings = AdSettings()

        // Example: a receiver nwID of "abc" wins over an argument nwID of "xyz". If the receiver's
        // nwID is still DEFAULT_NW_ID, the result gets "xyz" from the argument.
        settings.nwID = if (nwID != DEFAULT_NW_ID) nwID else adSettings.nwID

        settings.profileID = if (profileID != DEFAULT_PROFILE_ID) profileID else adSettings.profileID

        settings.profileIDCMAF = if (profileIDCMAF != DEFAULT_PROFILE_ID_CMAF) profileIDCMAF else adSettings.profileIDCMAF

        settings.afid = if (afid != DEFAULT_AFID) afid else adSettings.afid

        settings.sfid = if (sfid != DEFAULT_SFID) sfid else adSettings.sfid

        settings.assetId = if (assetId != DEFAULT_ASSET_ID) assetId else adSettings.assetId

        settings.csid = if (csid != DEFAULT_CSID) csid else adSettings.csid

        settings.csidMobile = if (csidMobile != DEFAULT_CSID_MOBILE) csidMobile else adSettings.csidMobile

        settings.csidTablet = if (csidTablet != DEFAULT_CSID_TABLET) csidTablet else adSettings.csidTablet

        // The default server URL is a real endpoint rather than a blank. A receiver that keeps it
        // therefore defers to the argument's URL, even when the argument holds some other
        // endpoint.
        settings.serverUrl = if (serverUrl != DEFAULT_SERVER_URL) serverUrl else adSettings.serverUrl

        settings.globalSectionFormat = if (globalSectionFormat != DEFAULT_GLOBAL_SECTION_FORMAT) globalSectionFormat else adSettings.globalSectionFormat

        settings.userSectionFormat = if (userSectionFormat != DEFAULT_USER_SECTION_FORMAT) userSectionFormat else adSettings.userSectionFormat

        settings.nielsenSectionFormat = if (nielsenSectionFormat != DEFAULT_NIELSEN_SECTION_FORMAT) nielsenSectionFormat else adSettings.nielsenSectionFormat

        settings.comscoreSectionFormat = if (comscoreSectionFormat != DEFAULT_COMSCORE_SECTION_FORMAT) comscoreSectionFormat else adSettings.comscoreSectionFormat

        settings.baseAdSectionFormat = if (baseAdSectionFormat != DEFAULT_BASE_AD_SECTION_FORMAT) baseAdSectionFormat else adSettings.baseAdSectionFormat

        settings.adSectionFormatPreroll = if (adSectionFormatPreroll != DEFAULT_AD_SECTION_FORMAT_PREROLL) adSectionFormatPreroll else adSettings.adSectionFormatPreroll

        settings.adSectionFormatMidroll = if (adSectionFormatMidroll != DEFAULT_AD_SECTION_FORMAT_MIDROLL) adSectionFormatMidroll else adSettings.adSectionFormatMidroll

        settings.flagsLivePreroll = if (flagsLivePreroll != DEFAULT_FLAGS_LIVE_PREROLL) flagsLivePreroll else adSettings.flagsLivePreroll

        settings.flagsLiveMidroll = if (flagsLiveMidroll != DEFAULT_FLAGS_LIVE_MIDROLL) flagsLiveMidroll else adSettings.flagsLiveMidroll

        settings.flagsFerPreroll = if (flagsFerPreroll != DEFAULT_FLAGS_FER_PREROLL) flagsFerPreroll else adSettings.flagsFerPreroll

        settings.flagsFerMidroll = if (flagsFerMidroll != DEFAULT_FLAGS_FER_MIDROLL) flagsFerMidroll else adSettings.flagsFerMidroll

        settings.flagsVodClipPreroll = if (flagsVodClipPreroll != DEFAULT_FLAGS_VOD_CLIP_PREROLL) flagsVodClipPreroll else adSettings.flagsVodClipPreroll

        settings.flagsVodClipMidroll = if (flagsVodClipMidroll != DEFAULT_FLAGS_VOD_CLIP_MIDROLL) flagsVodClipMidroll else adSettings.flagsVodClipMidroll

        settings.pvrn = if (pvrn != DEFAULT_PVRN) pvrn else adSettings.pvrn

        settings.vprn = if (vprn != DEFAULT_VPRN) vprn else adSettings.vprn

        settings.addr = if (addr != DEFAULT_ADDR) addr else adSettings.addr

        settings.coordinates = if (coordinates != DEFAULT_COORDINATES) coordinates else adSettings.coordinates

        settings.uuid = if (uuid != DEFAULT_UUID) uuid else adSettings.uuid

        settings.maxd = if (maxd != DEFAULT_MAXD) maxd else adSettings.maxd

        settings.mind = if (mind != DEFAULT_MIND) mind else adSettings.mind

        settings.cpsq = if (cpsq != DEFAULT_CPSQ) cpsq else adSettings.cpsq

        settings.deviceType = if (deviceType != DEFAULT_DEVICE_TYPE) deviceType else adSettings.deviceType

        settings.uoo = if (uoo != DEFAULT_UOO) uoo else adSettings.uoo

        settings.did = if (did != DEFAULT_DID) did else adSettings.did

        settings.chrContext = if (chrContext != DEFAULT_CHR_CONTEXT) chrContext else adSettings.chrContext

        // Example: a receiver at the default "600" and an argument with "1200" gives "1200". A
        // receiver with "900" gives "900" whatever the argument holds.
        settings.videoDuration = if (videoDuration != DEFAULT_VIDEO_DURATION) videoDuration else adSettings.videoDuration

        // String comparison is exact and case-sensitive, so a receiver value of "VMAP" differs
        // from the default "vmap" and overrides the argument.
        settings.responseType = if (responseType != DEFAULT_RESPONSE_TYPE) responseType else adSettings.responseType

        settings.vastResponse = if (vastResponse != DEFAULT_VAST_RESPONSE) vastResponse else adSettings.vastResponse

        settings.vmapResponse = if (vmapResponse != DEFAULT_VMAP_RESPONSE) vmapResponse else adSettings.vmapResponse

        settings.params = if (params != DEFAULT_PARAMS) params else adSettings.params

        settings.crType = if (crType != DEFAULT_CR_TYPE) crType else adSettings.crType

        settings.metr = if (metr != DEFAULT_METR) metr else adSettings.metr

        settings.prerollSlotId = if (prerollSlotId != DEFAULT_PREROLL_SLOT_ID) prerollSlotId else adSettings.prerollSlotId

        settings.prerollStartPosition = if (prerollStartPosition != DEFAULT_PREROLL_START_POSITION) prerollStartPosition else adSettings.prerollStartPosition

        settings.prerollTpcl = if (prerollTpcl != DEFAULT_PREROLL_TPCL) prerollTpcl else adSettings.prerollTpcl

        settings.ptgt = if (ptgt != DEFAULT_PTGT) ptgt else adSettings.ptgt

        settings.prerollTimePosition = if (prerollTimePosition != DEFAULT_PREROLL_TIME_POSITION) prerollTimePosition else adSettings.prerollTimePosition

        settings.prerollAdUnit = if (prerollAdUnit != DEFAULT_PREROLL_AD_UNIT) prerollAdUnit else adSettings.prerollAdUnit

        settings.midrollSlotId = if (midrollSlotId != DEFAULT_MIDROLL_SLOT_ID) midrollSlotId else adSettings.midrollSlotId

        settings.midrollTimePosition = if (midrollTimePosition != DEFAULT_MIDROLL_TIME_POSITION) midrollTimePosition else adSettings.midrollTimePosition

        settings.midrollAdUnit = if (midrollAdUnit != DEFAULT_MIDROLL_AD_UNIT) midrollAdUnit else adSettings.midrollAdUnit

        settings.midrollTpcl = if (midrollTpcl != DEFAULT_MIDROLL_TPCL) midrollTpcl else adSettings.midrollTpcl

        settings.bannerSlotType = if (bannerSlotType != DEFAULT_BANNER_SLOT_TYPE) bannerSlotType else adSettings.bannerSlotType

        settings.tvUserAgent = if (tvUserAgent != DEFAULT_TV_USER_AGENT) tvUserAgent else adSettings.tvUserAgent

        settings.mobileUserAgent = if (mobileUserAgent != DEFAULT_MOBILE_USER_AGENT) mobileUserAgent else adSettings.mobileUserAgent

        settings.tabletUserAgent = if (tabletUserAgent != DEFAULT_TABLET_USER_AGENT) tabletUserAgent else adSettings.tabletUserAgent

        settings.liveMode = if (liveMode != DEFAULT_LIVE_MODE) liveMode else adSettings.liveMode

        settings.vodMode = if (vodMode != DEFAULT_VOD_MODE) vodMode else adSettings.vodMode

        // For this Boolean, false is the default and so counts as unset. If either side is true,
        // the result is true; the result is false only when both sides are false.
        settings.includeCompanions = if (!includeCompanions) adSettings.includeCompanions else includeCompanions

        settings.companions = if (companions != DEFAULT_COMPANIONS) companions else adSettings.companions

        // List inequality is structural: it compares the elements in order, not object identity. A
        // receiver list with the same contents as the default counts as unset. The chosen list
        // object is assigned by reference into the result.
        settings.mobileCompanions = if (mobileCompanions != DEFAULT_MOBILE_COMPANIONS) mobileCompanions else adSettings.mobileCompanions

        settings.playerHeight = if (playerHeight != DEFAULT_PLAYER_HEIGHT) playerHeight else adSettings.playerHeight

        settings.playerWidth = if (playerWidth != DEFAULT_PLAYER_WIDTH) playerWidth else adSettings.playerWidth

        // Example: a receiver viewTimes of [5, 10] differs from the default seven-element list and
        // is kept. A receiver holding exactly 5, 10, 15, 30, 60, 120, 180 defers to the argument's
        // list.
        settings.viewTimes = if (viewTimes != DEFAULT_VIEW_TIMES) viewTimes else adSettings.viewTimes

        // This uses the inverted test but applies the same rule as the other fields. A receiver at
        // 300 takes the argument's interval; a receiver at 120 keeps 120.
        settings.viewInterval = if (viewInterval == DEFAULT_VIEW_INTERVAL) adSettings.viewInterval else viewInterval

        settings.mode = if (mode != DEFAULT_MODE) mode else adSettings.mode

        settings.prof = if (prof != DEFAULT_PROF) prof else adSettings.prof

        settings.nw = if (nw != DEFAULT_NW) nw else adSettings.nw

        settings.enablePauseAds = if (enablePauseAds) adSettings.enablePauseAds else enablePauseAds

        settings.nielsenDeviceGroup = if (nielsenDeviceGroup != DEFAULT_NIELSEN_DEVICE_GROUP) nielsenDeviceGroup else adSettings.nielsenDeviceGroup

        settings.nielsenPlatform = if (nielsenPlatform != DEFAULT_NIELSEN_PLATFORM) nielsenPlatform else adSettings.nielsenPlatform

        settings.nielsenFwApId = if (nielsenFwApId != DEFAULT_NIELSEN_FW_APP_ID) nielsenFwApId else adSettings.nielsenFwApId

        settings.comscoreDidX = if (comscoreDidX != DEFAULT_COMSCORE_DID_X) comscoreDidX else adSettings.comscoreDidX

        settings.comscoreImplType = if (comscoreImplType != DEFAULT_COMSCORE_IMPL_TYPE) comscoreImplType else adSettings.comscoreImplType

        settings.comscorePlatform = if (comscorePlatform != DEFAULT_COMSCORE_PLATFORM) comscorePlatform else adSettings.comscorePlatform

        settings.comscoreDevice = if (comscoreDevice != DEFAULT_COMSCORE_DEVICE) comscoreDevice else adSettings.comscoreDevice

        settings.fwAppBundle = if (fwAppBundle != DEFAULT_FW_APP_BUNDLE) fwAppBundle else adSettings.fwAppBundle

        settings.contentType = if (contentType != DEFAULT_CONTENT_TYPE) contentType else adSettings.contentType

        // The result is a new instance. Later changes to it do not reach either input, except
        // through any list objects they share.
        return settings

    }

    // String and Boolean defaults are compile-time const values. The list defaults are declared
    // var because lists cannot be const. Reassigning a list default affects later constructor
    // calls, and it also changes what mergeAdSettings treats as unset.
    companion object {

        const val DEFAULT_NW_ID = ""
        const val DEFAULT_PROFILE_ID = ""
        const val DEFAULT_PROFILE_ID_CMAF = ""
        const val DEFAULT_AFID = ""
        const val DEFAULT_SFID = ""
        const val DEFAULT_ASSET_ID = ""
        const val DEFAULT_CSID = ""
        const val DEFAULT_CSID_MOBILE = ""
        const val DEFAULT_CSID_TABLET = ""
        /**
         * This value doubles as the unset marker in the merge. Only a serverUrl that differs from
         * this exact string takes precedence over the other settings object.
         */
        const val DEFAULT_SERVER_URL = "29773.v.fwmrm.net/ad/g/1"
        /**
         * This template begins with "?" while the other section templates begin with ";" or "&".
         * {NWID} appears in four positions here, including inside prof={NWID}:{PROFILEID}.
         */
        const val DEFAULT_GLOBAL_SECTION_FORMAT = "?nw={NWID}&mode={MODE}&resp={RESPONSETYPE}&prof={NWID}:{PROFILEID}&csid={CSID}&caid={ASSETID}&asnw={NWID}&ssnw={NWID}&vdur={DURATION}&pvrn={PVRN}&vprn={VPRN}&flag={FLAG}&metr={METR}&afid={AFID}&sfid={SFID}&vip={ADDR}&vclr={VERSION}"
        /**
         * Two tokens are adjacent without a separator, {MVPD}{PARAMS}. Any literal separator has
         * to come from the values themselves.
         */
        const val DEFAULT_USER_SECTION_FORMAT = ";_fw_h_user_agent={USERAGENT}&_fw_ae={MVPD}{PARAMS}&_fw_vcid2={NWID}:{UUID}&ltlg={COORDINATES}&_fw_player_width={WIDTH}&_fw_player_height={HEIGHT}&_fw_did={DID}&uoo={UOO}"
        const val DEFAULT_NIELSEN_SECTION_FORMAT = "&neilsen_device_group={DEVICEGROUP}&nielsen_platform={PLATFORM}&_fw_nielsen_app_id={APPID}"
        const val DEFAULT_COMSCORE_SECTION_FORMAT = "&comscore_did_x={IDFA}&comscore_impl_type={IMPL}&comscore_platform={PLATFORM}&comscore_device={DEVICE}"
        /**
         * This template holds the slot tokens shared by both ad positions. The preroll and midroll
         * formats below hold only the extra pieces for each position.
         */
        const val DEFAULT_BASE_AD_SECTION_FORMAT = ";slid={SLID}&slau={SLAU}&tpos={PLAYHEAD}&ptgt={PTGT}"
        const val DEFAULT_AD_SECTION_FORMAT_PREROLL = ""
        /**
         * The midroll extension adds the maxd, mind and cpsq tokens, matching the maxd, mind and
         * cpsq properties. The preroll extension defaults to nothing extra.
         */
        const val DEFAULT_AD_SECTION_FORMAT_MIDROLL = "&maxd={MAXD}&mind={MIND}&cpsq={CPSQ}"

        /**
         * The live, fer and vod-clip preroll defaults are identical strings, and so are the three
         * midroll defaults. Each preroll/midroll pair differs only in "+vicb" versus "-vicb".
         */
        const val DEFAULT_FLAGS_LIVE_PREROLL = "+qtcb+fbad+vicb+slcb+sltp+amsl+emcr-play-uapl"
        const val DEFAULT_FLAGS_LIVE_MIDROLL = "+qtcb+fbad-vicb+slcb+sltp+amsl+emcr-play-uapl"
        const val DEFAULT_FLAGS_FER_PREROLL = "+qtcb+fbad+vicb+slcb+sltp+amsl+emcr-play-uapl"
        const val DEFAULT_FLAGS_FER_MIDROLL = "+qtcb+fbad-vicb+slcb+sltp+amsl+emcr-play-uapl"
        const val DEFAULT_FLAGS_VOD_CLIP_PREROLL = "+qtcb+fbad+vicb+slcb+sltp+amsl+emcr-play-uapl"
        const val DEFAULT_FLAGS_VOD_CLIP_MIDROLL = "+qtcb+fbad-vicb+slcb+sltp+amsl+emcr-play-uapl"

        const val DEFAULT_PVRN = ""
        const val DEFAULT_VPRN = ""
        const val DEFAULT_ADDR = ""
        const val DEFAULT_COORDINATES = ""
        const val DEFAULT_UUID = ""
        const val DEFAULT_MAXD = ""
        const val DEFAULT_MIND = ""
        const val DEFAULT_CPSQ = ""
        const val DEFAULT_DEVICE_TYPE = "idfa"
        const val DEFAULT_UOO = ""
        const val DEFAULT_DID = ""
        const val DEFAULT_CHR_CONTEXT = ""
        const val DEFAULT_VIDEO_DURATION = "600"
        /**
         * The response type defaults to "vmap". Separate defaults, "vast3" and "vmap1", are kept
         * for the VAST and VMAP response values.
         */
        const val DEFAULT_RESPONSE_TYPE = "vmap"
        const val DEFAULT_VAST_RESPONSE = "vast3"
        const val DEFAULT_VMAP_RESPONSE = "vmap1"
        const val DEFAULT_PARAMS = ""

        const val DEFAULT_CR_TYPE = "vast3ap"
        const val DEFAULT_METR = "1031"
        /**
         * The preroll and midroll slot ids default to "pre" and "mid", and their ad-unit defaults
         * are "preroll" and "midroll". Overriding one of these in a receiver leaves the others to
         * come from the argument.
         */
        const val DEFAULT_PREROLL_SLOT_ID = "pre"
        const val DEFAULT_PREROLL_START_POSITION = "0"
        const val DEFAULT_PREROLL_TPCL = ""
        const val DEFAULT_PTGT = "a"
        const val DEFAULT_PREROLL_TIME_POSITION = "0"
        const val DEFAULT_PREROLL_AD_UNIT = "preroll"
        const val DEFAULT_MIDROLL_SLOT_ID = "mid"
        const val DEFAULT_MIDROLL_TIME_POSITION = ""
        const val DEFAULT_MIDROLL_AD_UNIT = "midroll"
        const val DEFAULT_MIDROLL_TPCL = "MIDROLL"
        const val DEFAULT_BANNER_SLOT_TYPE = "p"

        const val DEFAULT_TV_USER_AGENT = ""
        const val DEFAULT_MOBILE_USER_AGENT = ""
        const val DEFAULT_TABLET_USER_AGENT = ""

        /**
         * Live and on-demand mode strings are separate properties from mode, and each has its own
         * default. Overriding mode in a merge does not touch liveMode or vodMode.
         */
        const val DEFAULT_LIVE_MODE = "live"
        const val DEFAULT_VOD_MODE = "on-demand"

        /**
         * The companion flag defaults to off. During a merge, true from either side therefore
         * wins.
         */
        const val DEFAULT_INCLUDE_COMPANIONS = false
        /**
         * This is a mutable property reference holding an initially empty read-only list. It is
         * reassignable, not appendable through this declaration.
         */
        var DEFAULT_COMPANIONS = listOf<String>()
        var DEFAULT_MOBILE_COMPANIONS = listOf<String>()

        /**
         * Player dimensions are strings, not numbers. A receiver value of "0" counts as unset,
         * while "00" counts as set.
         */
        const val DEFAULT_PLAYER_HEIGHT = "0"
        const val DEFAULT_PLAYER_WIDTH = "0"

        /**
         * The values are in ascending order. A receiver list with the same values in a different
         * order still counts as set, because list equality is order-sensitive.
         */
        var DEFAULT_VIEW_TIMES = listOf<Long>(5, 10, 15, 30, 60, 120, 180)
        const val DEFAULT_VIEW_INTERVAL = 300L

        const val DEFAULT_MODE = ""
        const val DEFAULT_PROF = ""
        const val DEFAULT_NW = ""
        const val DEFAULT_ENABLE_PAUSE_ADS = true

        const val DEFAULT_NIELSEN_DEVICE_GROUP = ""
        /**
         * The Nielsen platform defaults to "MBL". The comScore implementation type and platform
         * default to "a" and "android", so these fields come from the receiver only when it sets
         * other values.
         */
        const val DEFAULT_NIELSEN_PLATFORM = "MBL"
        const val DEFAULT_NIELSEN_FW_APP_ID = ""
        const val DEFAULT_COMSCORE_DID_X = ""
        const val DEFAULT_COMSCORE_IMPL_TYPE = "a"
        const val DEFAULT_COMSCORE_PLATFORM = "android"
        const val DEFAULT_COMSCORE_DEVICE = ""
        const val DEFAULT_FW_APP_BUNDLE = ""
        /**
         * The content type defaults to "hls" and follows the same merge rule as the other strings.
         */
        const val DEFAULT_CONTENT_TYPE = "hls"
    }

}
