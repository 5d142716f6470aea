// Stand-in for the FreeWheel ad SDK (tv.freewheel), which no registry serves: the members its
// callers use.
package tv.freewheel.ad.interfaces;

public interface IAdManager {
    /** The FreeWheel network id the requests are made for. */
    void setNetwork(int networkId);

    int getNetwork();

    /** A new context: one per ad request and playback. */
    IAdContext newContext();
}
