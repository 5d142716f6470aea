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

    default IConstants.TimePositionClass getSlotTimePositionClass() {
        return null;
    }

    /** Seconds played of the slot. */
    default double getPlayheadTime() {
        return 0;
    }

    /** Length of the slot in seconds. */
    default double getTotalDuration() {
        return 0;
    }

    default void play() {
    }

    default void pause() {
    }

    default void resume() {
    }

    default void stop() {
    }
}
