// Stand-in for the FreeWheel ad SDK (tv.freewheel), which no registry serves: the members its
// callers use.
package tv.freewheel.ad.interfaces;

import android.view.ViewGroup;

import java.util.List;

public interface ISlot {
    IConstants.SlotType getSlotType();

    List<IAdInstance> getAdInstances();

    /** The view the slot plays in. */
    ViewGroup getBase();

    IConstants.TimePositionClass getSlotTimePositionClass();

    /** Seconds played of the slot. */
    double getPlayheadTime();

    /** Length of the slot in seconds. */
    double getTotalDuration();

    void play();

    void pause();

    void resume();

    void stop();
}
