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
}
