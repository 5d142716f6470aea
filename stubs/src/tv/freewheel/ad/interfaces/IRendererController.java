// Stand-in for the FreeWheel ad SDK (tv.freewheel), which no registry serves: the members its
// callers use.
package tv.freewheel.ad.interfaces;

/** Controls the renderer showing an ad. */
public interface IRendererController {
    /** Reports a user or player event (such as a click) for the ad. */
    void processEvent(String eventName);
}
