// Stand-in for the FreeWheel ad SDK (tv.freewheel), which no registry serves: the members its
// callers use.
package tv.freewheel.extension;

import tv.freewheel.ad.interfaces.IAdContext;

/** An extension the ad context loads: init when loaded, stop when the context is disposed. */
public interface IExtension {
    void init(IAdContext adContext);

    void stop();
}
