// Stand-in for the FreeWheel ad SDK (tv.freewheel), which no registry serves: the members its
// callers use.
package tv.freewheel.ad;

import tv.freewheel.ad.interfaces.IConstants;

/** The SDK's event, key and parameter names. */
final class Constants implements IConstants {
    static final Constants INSTANCE = new Constants();

    private Constants() {
    }

    @Override public String INFO_KEY_SLOT_CUSTOM_ID() { return "slotCustomId"; }
    @Override public String INFO_KEY_AD_ID() { return "adId"; }
    @Override public String INFO_KEY_SUCCESS() { return "success"; }
    @Override public String INFO_KEY_MESSAGE() { return "message"; }
    @Override public String EVENT_SLOT_STARTED() { return "slotStarted"; }
    @Override public String EVENT_SLOT_ENDED() { return "slotEnded"; }
    @Override public String EVENT_AD_IMPRESSION() { return "defaultImpression"; }
    @Override public String EVENT_AD_FIRST_QUARTILE() { return "firstQuartile"; }
    @Override public String EVENT_AD_MIDPOINT() { return "midPoint"; }
    @Override public String EVENT_AD_THIRD_QUARTILE() { return "thirdQuartile"; }
    @Override public String EVENT_AD_COMPLETE() { return "complete"; }
    @Override public String EVENT_AD_PAUSE() { return "_pause"; }
    @Override public String EVENT_AD_RESUME() { return "_resume"; }
    @Override public String EVENT_AD_MUTE() { return "_mute"; }
    @Override public String EVENT_AD_UNMUTE() { return "_un-mute"; }
    @Override public String EVENT_AD_VOLUME_CHANGED() { return "adVolumeChanged"; }
    @Override public String EVENT_ERROR() { return "_e_unknown"; }
    @Override public String EVENT_REQUEST_INITIATED() { return "requestInitiated"; }
    @Override public String EVENT_REQUEST_COMPLETE() { return "requestComplete"; }
    @Override public String EVENT_AD_STARTED() { return "adStarted"; }
    @Override public String EVENT_AD_CLICK() { return "defaultClick"; }
    @Override public String ADUNIT_PREROLL() { return "preroll"; }
    @Override public String PARAMETER_CLICK_DETECTION() { return "renderer.video.clickDetection"; }
}
