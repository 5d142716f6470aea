// Stand-in for the FreeWheel ad SDK (tv.freewheel), which no registry serves: the members its
// callers use.
package tv.freewheel.ad.interfaces;

public interface IConstants {
    enum SlotType {
        TEMPORAL,
        NON_TEMPORAL
    }

    String INFO_KEY_SLOT_CUSTOM_ID();

    String INFO_KEY_AD_ID();

    String EVENT_SLOT_STARTED();

    String EVENT_SLOT_ENDED();

    String EVENT_AD_IMPRESSION();

    String EVENT_AD_FIRST_QUARTILE();

    String EVENT_AD_MIDPOINT();

    String EVENT_AD_THIRD_QUARTILE();

    String EVENT_AD_COMPLETE();

    String EVENT_AD_PAUSE();

    String EVENT_AD_RESUME();

    String EVENT_AD_MUTE();

    String EVENT_AD_UNMUTE();

    String EVENT_AD_VOLUME_CHANGED();

    String EVENT_ERROR();

    enum TimePositionClass {
        PREROLL,
        MIDROLL,
        POSTROLL,
        OVERLAY,
        DISPLAY
    }

    enum IdType {
        CUSTOM,
        FW
    }

    enum VideoAssetDurationType {
        EXACT,
        VARIABLE
    }

    enum VideoAssetAutoPlayType {
        ATTENDED,
        UNATTENDED,
        NONE
    }

    enum CapabilityStatus {
        ON,
        OFF
    }

    enum RequestMode {
        ON_DEMAND,
        LIVE
    }

    enum ParameterLevel {
        GLOBAL,
        OVERRIDE
    }

    enum VideoState {
        PLAYING,
        PAUSED,
        STOPPED,
        COMPLETED
    }

    enum ActivityState {
        CREATED,
        STARTED,
        RESTARTED,
        RESUMED,
        PAUSED,
        STOPPED,
        DESTROYED
    }

    default String INFO_KEY_SUCCESS() {
        return "success";
    }

    default String INFO_KEY_MESSAGE() {
        return "message";
    }

    default String EVENT_REQUEST_INITIATED() {
        return "requestInitiated";
    }

    default String EVENT_REQUEST_COMPLETE() {
        return "requestComplete";
    }

    default String EVENT_AD_STARTED() {
        return "adStarted";
    }

    default String EVENT_AD_CLICK() {
        return "defaultClick";
    }

    default String ADUNIT_PREROLL() {
        return "preroll";
    }

    default String PARAMETER_CLICK_DETECTION() {
        return "renderer.video.clickDetection";
    }
}
