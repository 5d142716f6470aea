// Stand-in for the FreeWheel ad SDK (tv.freewheel), which no registry serves: the members its
// callers use.
package tv.freewheel.ad.interfaces;

public interface IAdContext {
    IConstants getConstants();

    /** Ad volume, 0 to 1. */
    float getAdVolume();

    ISlot getSlotByCustomId(String customId);

    void addEventListener(String eventType, IEventListener listener);

    void removeEventListener(String eventType, IEventListener listener);

    /**
     * Sends the ad request; EVENT_REQUEST_INITIATED and then EVENT_REQUEST_COMPLETE are dispatched
     * to the listeners on the main thread (the latter within the timeout, in seconds).
     */
    default void submitRequestWithConfiguration(tv.freewheel.ad.request.config.AdRequestConfiguration configuration, double timeoutSeconds) {
    }

    /** The slots of the last response at the given time position class; empty before a response. */
    default java.util.List<ISlot> getSlotsByTimePositionClass(IConstants.TimePositionClass timePositionClass) {
        return new java.util.ArrayList<>();
    }

    /** Loads an extension registered with ExtensionManager under the name. */
    default void loadExtension(String name) {
    }

    default void setActivity(android.app.Activity activity) {
    }

    /** The view ads are shown in. */
    default void registerVideoDisplayBase(android.view.ViewGroup base) {
    }

    default void setParameter(String name, Object value, IConstants.ParameterLevel level) {
    }

    default void setVideoState(IConstants.VideoState state) {
    }

    default void setActivityState(IConstants.ActivityState state) {
    }

    /** Stops the loaded extensions and drops the listeners. */
    default void dispose() {
    }
}
