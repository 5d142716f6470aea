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
}
