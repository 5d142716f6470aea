// Stand-in for the FreeWheel ad SDK (tv.freewheel), which no registry serves: the members its
// callers use.
package tv.freewheel.ad.interfaces;

public interface IEventListener {
    void run(IEvent event);
}
