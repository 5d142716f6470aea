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
    void submitRequestWithConfiguration(tv.freewheel.ad.request.config.AdRequestConfiguration configuration, double timeoutSeconds);

    /** The slots of the last response at the given time position class; empty before a response. */
    java.util.List<ISlot> getSlotsByTimePositionClass(IConstants.TimePositionClass timePositionClass);

    /** Loads an extension registered with ExtensionManager under the name. */
    void loadExtension(String name);

    void setActivity(android.app.Activity activity);

    /** The view ads are shown in. */
    void registerVideoDisplayBase(android.view.ViewGroup base);

    void setParameter(String name, Object value, IConstants.ParameterLevel level);

    void setVideoState(IConstants.VideoState state);

    void setActivityState(IConstants.ActivityState state);

    /** Stops the loaded extensions and drops the listeners. */
    void dispose();
}
