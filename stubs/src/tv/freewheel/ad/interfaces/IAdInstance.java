// Stand-in for the FreeWheel ad SDK (tv.freewheel), which no registry serves: the members its
// callers use.
package tv.freewheel.ad.interfaces;

public interface IAdInstance {
    int getAdId();

    Object getParameter(String name);

    ISlot getSlot();

    /** Duration in seconds. */
    double getDuration();

    default IRendererController getRendererController() {
        return null;
    }
}
