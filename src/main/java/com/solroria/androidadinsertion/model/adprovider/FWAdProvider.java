package com.solroria.androidadinsertion.model.adprovider;

import android.text.TextUtils;

import com.solroria.androidadinsertion.model.AdCue;
import com.solroria.androidadinsertion.model.AdOptions;
import com.solroria.androidadinsertion.model.AdSettings;
import com.solroria.androidadinsertion.model.Auditude;
import com.solroria.androidadinsertion.model.CAID;
import com.solroria.androidadinsertion.model.ContentKind;
import com.solroria.androidadinsertion.model.adprovider.adsmodule.AdsModuleData;

import java.net.URLEncoder;

/**
 * Builds FreeWheel VAST ad tag URLs. buildAdTagUrl stores all request values in fields that the
 * FWProviderFormat then reads back through the getters. One instance therefore holds the state of
 * the last cue built, and it must not build tags for two cues at the same time.
 */
public class FWAdProvider implements AdProvider {

    // string sent to FW to request standard size (300x250) inventory
    private static final String COMPANION_300x250 = "slid=300companion" +
            "&slau=FW%20Video-300x250|FW%20Video-300x600" +
            "&ptgt=p" +
            "&flag=+cmpn" +
            "&w=300&h=250" +
            "&cd=300%2C250|300%2C600";

    // string sent to FW to request leaderboard (728x90) inventory
    private static final String COMPANION_728x90 = ";slid=728companion" +
            "&slau=FW%20Video-728x90|FW%20Video-970x66" +
            "&ptgt=p" +
            "&flag=+cmpn" +
            "&w=728&h=90" +
            "&cd=728%2C90|970%2C66";

    private static final String COMPANION_728x90_FULLSCREEN = ";slid=728fullscreen" +
            "&slau=FW%20Video-728x90-Image" +
            "&ptgt=p" +
            "&flag=+cmpn" +
            "&w=728&h=90" +
            "&cd=728%2C90|970%2C66";

    // string sent to FW to request mobile banner inventory of {width}x{height}
    private static final String COMPANION_MOBILE = "slid={width}companion" +
            "&slau=FW%20Video-{width}x{height}" +
            "&ptgt=p" +
            "&flag=+cmpn" +
            "&w={width}&h={height}" +
            "&cd={width}%2C{height}";

    // These flags control ad product flag settings which determine what ad formats the
    // provider will deliver on the cue based on context (Live, Prerolls, Midrolls, etc.)

    /**
     * Prerolls and Midrolls for VOD (Content ID)
     */
    public static final String VOD_PREROLL_FLAGS = "+qtcb+fbad+vicb+slcb+sltp+amsl+emcr-play-uapl";
    public static final String VOD_MIDROLL_FLAGS = "+qtcb+fbad-vicb+slcb+sltp+amsl+emcr-play-uapl";

    /**
     * Prerolls and Midrolls for Live (Content ID)
     */
    public static final String LIVE_PREROLL_FLAGS = "+qtcb-fbad+exvt-vicb-slcb+sltp+amsl+emcr-play-uapl";
    public static final String LIVE_MIDROLL_FLAGS = "+qtcb-fbad-vicb-slcb+sltp+amsl+emcr-play-uapl";

    /**
     * Prerolls and Midrolls for Full Episode Replay (Live)
     */
    public static final String FER_PREROLL_FLAGS = "+qtcb-fbad+vicb+slcb+sltp+amsl-emcr-play-uapl";
    public static final String FER_MIDROLL_FLAGS = "+qtcb-fbad-vicb-slcb+sltp+amsl+emcr-play-uapl";

    // END FW ad product flags

    private static final String CUE_TYPE_STANDARD = "standard";
    private static final String CUE_TYPE_AFFILIATE = "affiliate";
    private static final String RESPONSE_TYPE = "vast3";
    private static final String CR_TYPE = "vast3ap";
    private static final String DEFAULT_CAPABILITIES = "1031";
    private static final String MODE = "live";
    private static final String MIDROLL_AD_UNIT = "midroll";
    private static final String PREROLL_AD_UNIT = "preroll";
    private static final String MIDROLL_SLOT_ID = "mid";
    private static final String PREROLL_SLOT_ID = "pre";

    private static final String AD_SLOT_TYPE = "a"; // FW - Linear Video
    private static final String BANNER_SLOT_TYPE = "p"; // FW - Static Display

    private static final String SERVER_URL = "29773.v.fwmrm.net/ad/g/1?";
    private static final String MIDROLL_TIME_POSITION = "0";
    private static final String PREROLL_TIME_POSITION = "0";
    private static final String MIDROLL_TPCL = "MIDROLL";

    private final AdProviderConfigSource configSource;
    private final AdCue[] adCues;

    private String params = "";
    private String csid;
    private String uoo;
    private String afid;
    private String did;
    private String vip;
    private String tpos;
    private String vclr;
    private String vdur;
    private String url;
    private int vprn;
    private int pvrn;
    private String chrontext;
    private String nwId;
    private String profileId;
    private String ltlg;
    private String sfid;
    private Long userId;
    private String assetId;
    private String providerId;
    private String mvpdId;
    private String device;
    private String deviceModel;
    private String id;
    private String deviceType;
    private String flag;

    private int playerWidth;
    private int playerHeight;
    private boolean isEmpty = false;
    private String userAgent = "";

    private String nielsenDeviceGroup;
    private String nielsenPlatform;
    private String nielsenAppId;
    private String globalSectionFormat;
    private ContentKind playbackType;

    private String contentType = "";

    // Ads Module
    private AdsModuleData adsModuleData = null;
    private boolean shouldAddPlatformToCsid;

    /**
     * Constructor for FWAdProvider without any cues.
     *
     * @param configSource AdProviderConfigSource which provides configuration variables for this provider.
     */
    public FWAdProvider(AdProviderConfigSource configSource) {
        this.configSource = configSource;
        // An empty array rather than null, so buildMidrollSections always receives an array.
        this.adCues = new AdCue[0];
    }

    /**
     * Constructor that includes list of cues for this provider to report to FreeWheel.
     *
     * @param configSource AdProviderConfigSource which provides configuration variables for this provider.
     * @param cues         Array of AdCue objects which should be reported via the url.
     */
    public FWAdProvider(AdProviderConfigSource configSource, AdCue[] cues) {
        this.configSource = configSource;
        this.adCues = cues;
    }

    public String getProviderId() {
        return providerId;
    }

    public String getMvpdId() {
        return mvpdId;
    }

    public String getVip() {
        return vip;
    }

    public String getLtlg() {
        return ltlg;
    }

    public String getVclr() {
        return vclr;
    }

    public String getVdur() {
        return vdur;
    }

    public String getNwid() {
        return nwId;
    }

    public String getFlag() {
        return flag;
    }

    public String getSfid() {
        return sfid;
    }

    public String getChrontext() {
        return chrontext;
    }

    public String getProfileId() {
        return profileId;
    }

    public String getAfid() {
        return afid;
    }

    public Long getUserId() {
        return userId;
    }

    public String getCsid() {
        return csid;
    }

    public String getAssetId() {
        return assetId;
    }

    public String getParams() {
        return params;
    }

    public String getTpos() {
        return tpos;
    }

    public int getPvrn() {
        return pvrn;
    }

    public int getVprn() {
        return vprn;
    }

    public String getId() {
        return id;
    }

    public String getUserAgent() {
        return userAgent;
    }

    /**
     * Returned as a String because the values are placed directly into the URL.
     */
    public String getPlayerWidth() {
        return Integer.valueOf(playerWidth).toString();
    }

    public String getPlayerHeight() {
        return Integer.valueOf(playerHeight).toString();
    }

    public String getGlobalSectionFormat() {
        return globalSectionFormat;
    }

    public String getNielsenDeviceGroup() {
        return nielsenDeviceGroup;
    }

    public String getNielsenPlatform() {
        return nielsenPlatform;
    }

    public String getNielsenAppId() {
        return nielsenAppId;
    }

    public String getDevice() {
        return device;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public ContentKind getPlaybackType() {
        return playbackType;
    }

    public boolean isUseHttps() {
        return configSource.getUseHttps();
    }

    /**
     * Return a fully-qualified VAST url for the supplied cue.
     *
     * @param cue             The cue for which to return the url.
     * @param did             Fallback device id.
     * @param playerWidth     The width of the player, in pixels.
     * @param playerHeight    The height of the player, in pixels.
     * @param playbackType    The content type for this request.
     * @param networkId       Override networkId
     * @return fully-qualified ad tag url
     */
    @Override
    public String buildAdTagUrl(AdCue cue, String did, int playerWidth, int playerHeight, ContentKind playbackType,
                                String networkId) {
        // The order is fixed: buildParameters must fill the fields before format reads them
        // through this object.
        this.playbackType = playbackType;

        FWProviderFormat providerFormat = cue.getAdOptions().getFwProviderFormat();

        // Build the query string parameters
        buildParameters(cue, did, playerWidth, playerHeight, playbackType);

        // Replace query string parameter placeholders with actual values
        String adTag = providerFormat.format(cue, did, this, networkId);

        // Build out the mid-roll cue points if any are passed in.
        adTag += providerFormat.buildMidrollSections(adCues, playbackType == ContentKind.LIVE);

        return adTag;
    }

    @Override
    public void setAdsModule(AdsModuleData adsModuleData){
        this.adsModuleData = adsModuleData;
    }

    @Override
    public void setContentType(String contentType) {
        // Normalised to "" so the later contentType check never sees null. Call this before
        // buildAdTagUrl, because the profile id is chosen from it.
        this.contentType = (contentType == null) ? "" : contentType;
    }

    /**
     * Fills the per-request fields from the cue's options. AdSettings is used first; Auditude is
     * used only when AdSettings is absent. If neither is present, isEmpty is set and the method
     * returns before csid, flag, assetId and the hashes are computed.
     */
    private void buildParameters(AdCue cue, String did, int playerWidth, int playerHeight, ContentKind playbackType) {
        AdOptions options = cue.getAdOptions();
        Auditude auditude = options.getAuditude();
        AdSettings adSettings = options.getAdSettings();

        uoo = options.getUoo();
        deviceType = options.getDeviceType();
        // The options value overrides the did argument unless uoo is "1".
        String tmpDid = options.getDid();

        // Differing information governed by platform to provide appropriate assets from FW.
        if (deviceType == null) {
            deviceType = options.getPlatform().getDeviceType();
        }

        // A uoo of "1" means no device id is sent to FW.
        // Otherwise use the configured device id, falling back to the supplied one.
        if(uoo != null && uoo.equalsIgnoreCase("1")){
            this.did = "";
        } else if(tmpDid != null && !tmpDid.isEmpty()) {
            this.did = tmpDid;
        } else {
            this.did = did;
        }

        // Cues without an id get "-1" and are treated as prerolls.
        id = (cue.getId() != null) ? cue.getId() : "-1";
        boolean isPreroll = "-1".equals(id);

        // Player dimensions
        this.playerHeight = playerHeight;
        this.playerWidth = playerWidth;

        providerId = options.getProviderId();
        mvpdId = (options.getMvpdId() != null) ? options.getMvpdId() : "";
        vip = (options.getVip() != null) ? options.getVip() : "";
        ltlg = (options.getLtlg() != null) ? options.getLtlg() : "";
        vclr = (options.getVclr() != null) ? options.getVclr() : "";
        // A missing duration is sent as "600".
        vdur = (options.getVdur() != null) ? options.getVdur() : "600";

        if (adSettings != null) {
            // The static section id
            globalSectionFormat = adSettings.getGlobalSectionFormat();
            // A network identifier. This id is assigned by FreeWheel and identifies the account on their system
            nwId = adSettings.getNwId();
            // A Site Section Identifier. This id is assigned by FreeWheel and identifies a "site section"
            // (or badge) on their system.
            sfid = adSettings.getSfid();
            // Channel context
            chrontext = adSettings.getChrContext();
            // A profile id identifies the FreeWheel ad unit to target for ad requests. It is specific to the network
            // (account) identified by the Nw parameter
            if(contentType !=null && !contentType.isEmpty() && contentType.equals("cmaf")){
                profileId = adSettings.getProfileIDCMAF();
            }else{
                profileId = adSettings.getProfileId();
            }
            // <optional> A GDPR specific Effective Audience FreeWheel ID
            afid = adSettings.getAfid();
            // Parse the user id, defaulting to 0 if missing or invalid.
            userId = null;
            // Any parse failure, whether non-numeric or out of long range, falls back to 0.
            // Because the hashes below include userId, every such user is hashed as user 0.
            if (adSettings.getUserId() == null) {
                userId = 0L;
            } else {
                try {
                    userId = Long.parseLong(adSettings.getUserId());
                } catch (Exception e) {
                    userId = 0L;
                }
            }

            // The suffix is appended to the base csid. For example, csid "abc" with mobile suffix
            // "_m" gives "abc_m". Any other platform keeps the base value unchanged.
            csid = adSettings.getCsid();
            // Append the platform-specific csid suffix
            switch (options.getDevicesPlatform()) {
                case "mobile":
                    csid += adSettings.getCsidMobile();
                    break;
                case "tablet":
                    csid += adSettings.getCsidTablet();
                    break;
            }

            nielsenDeviceGroup = adSettings.getNielsenDeviceGroup();
            nielsenPlatform = adSettings.getNielsenPlatform();
            nielsenAppId = adSettings.getNielsenAppId();
            device = adSettings.getDevice();
            deviceModel = adSettings.getDeviceModel();

            // FreeWheel product flags to send determined by content type and context.
            switch (playbackType) {
                case VIDEO_ON_DEMAND_CLIP:
                    flag = (isPreroll) ? adSettings.getFlagsVODClipPreroll() : adSettings.getFlagsVODClipMidroll();
                    break;
                case LIVE:
                    flag = (isPreroll) ? adSettings.getFlagsLivePreroll() : adSettings.getFlagsLiveMidroll();
                    break;
                case FULL_EVENT_REPLAY:
                    flag = (isPreroll) ? adSettings.getFlagsFERPreroll() : adSettings.getFlagsFERMidroll();
                    break;
                default:
                    flag = "";
                    break;
            }
        } else {
            if (auditude == null) {
                isEmpty = true;
                return;
            }

            flag = null;
            // Auditude holds no csid, so the base csid is empty rather than left from an earlier cue.
            csid = "";
            // A network identifier. This id is assigned by FreeWheel and identifies the account on their system
            nwId = auditude.getNwID();
            // A Site Section Identifier. This id is assigned by FreeWheel and identifies a "site section"
            // (or badge) on their system.
            sfid = auditude.getSfid();
            // Channel context
            chrontext = auditude.getChrcontext();
            // A profile id identifies the FreeWheel ad unit to target for ad requests. It is specific to the network
            // (account) identified by the Nw parameter
            profileId = auditude.getProfileID();
            // <optional> A GDPR specific Effective Audience FreeWheel ID
            afid = auditude.getAfid();
            // Parse the user id, defaulting to 0 if missing or invalid.
            userId = null;
            if (auditude.getUserId() == null) {
                userId = 0L;
            } else {
                try {
                    userId = Long.parseLong(auditude.getUserId());
                } catch (Exception e) {
                    userId = 0L;
                }
            }
        }

        // Check if there were any CAIDs for the cue, if those are applicable, and format params
        params = "";
        CAID caid = cue.getCaid();
        if (caid != null) {
            // Special midrolls are allowed unless explicitly disabled
            boolean shouldAddSpecialMidrolls = true;

            if(options.getSpecialMidrolls() != null && !options.getSpecialMidrolls()){
                shouldAddSpecialMidrolls = false;
            }
            // Non-standard CAIDs are applied to the csid and params when special midrolls are allowed.
            if (!CUE_TYPE_STANDARD.equals(caid.getCueType()) && shouldAddSpecialMidrolls) {

                // Affiliate cues add the station value. For example, csid "abc" and station "WXYZ"
                // give "abc_WXYZ", and a chrontext added below would make it "abc_WXYZ_ch".
                if (caid.getCueType().equals(CUE_TYPE_AFFILIATE)) {
                    csid = String.format("%s_%s", csid, options.getStationValue());
                }

                if (caid.getKey() != null && !caid.getKey().isEmpty()
                    && caid.getValue() != null && !caid.getValue().isEmpty()) {
                    // Replaces params rather than appending to it, so only one key and value pair
                    // is ever carried.
                    params = String.format("&%s=%s", caid.getKey(), caid.getValue());
                }
            }
        }

        // Channel info for CSID in TAG string
        if (chrontext != null && !chrontext.isEmpty()) {
            csid = String.format("%s_%s", csid, chrontext);
        }

        // Precedence is cue, then options, then settings, then "". A non-null but empty cue asset
        // id still wins.
        if (cue.getAssetId() != null) {
            assetId = cue.getAssetId();
        } else if (options.getAssetId() != null && !options.getAssetId().isEmpty()) {
            assetId = options.getAssetId();
        } else if (adSettings != null && adSettings.getAssetId() != null && !adSettings.getAssetId().isEmpty()) {
            assetId = adSettings.getAssetId();
        } else {
            assetId = "";
        }

        // Reached when AdSettings is absent (the Auditude path) or when the settings flag is
        // empty. Playback types other than VOD clip and live get the FER flags.
        if (TextUtils.isEmpty(flag)) {
            if (playbackType == ContentKind.VIDEO_ON_DEMAND_CLIP) {
                flag = isPreroll ? FWAdProvider.VOD_PREROLL_FLAGS : FWAdProvider.VOD_MIDROLL_FLAGS;
            } else if (playbackType == ContentKind.LIVE) {
                flag = isPreroll ? FWAdProvider.LIVE_PREROLL_FLAGS : FWAdProvider.LIVE_MIDROLL_FLAGS;
            } else {
                flag = isPreroll ? FWAdProvider.FER_PREROLL_FLAGS : FWAdProvider.FER_MIDROLL_FLAGS;
            }
        }

        // pvrn: a per-user value so FW can cap users.
        // This is a signed hash integer, so we use the absolute value.
        pvrn = Math.abs(new HashGenerator(csid, userId).hashCode());
        // vprn: a per-asset value so FW can cap videos.
        // This is a signed hash integer, so we use the absolute value.
        vprn = Math.abs(new HashGenerator(assetId, userId).hashCode());

        try {
            // The user agent is a fixed string, not the device's own. An encoding failure leaves
            // the previous value, which starts as "".
            userAgent = URLEncoder.encode("Mozilla/5.0 (Linux; U; Android 4.2.2; en-us; AFTB Build/JDQ39) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30", "UTF-8");
        } catch (Exception e) {
        }
        // The playback position of the ad request is always sent as 0.
        tpos = "0";

        // Fill empty values from the Ads Module data
        if (adsModuleData != null) {
            // Only empty values, and a missing uoo, are filled in; any other null field here throws
            // NullPointerException rather than being filled. uoo comes straight from options, and
            // afid and sfid come from settings.
            if (uoo == null || uoo.isEmpty()) uoo = Integer.toString(adsModuleData.getUoo());
            if (this.did.isEmpty()) this.did = adsModuleData.getDid();
            if (nwId.isEmpty()) nwId = adsModuleData.getNw();
            if (sfid.isEmpty()) sfid = adsModuleData.getSfid();
            if (afid.isEmpty()) afid = adsModuleData.getAfid();
            if (csid.isEmpty()) csid = adsModuleData.getCsid();
        }
    }

    public AdCue[] getAdCues() {
        return adCues;
    }

    public String getDid() {
        return did;
    }

    public String getUoo() {
        return uoo;
    }
}
