// Stand-in for the FreeWheel ad SDK (tv.freewheel), which no registry serves: the members its
// callers use.
package tv.freewheel.ad.interfaces;

/** The SDK's entry point: the ad network the app belongs to, and a context per ad request. */
public interface IAdManager {
    void setNetwork(int networkId);

    int getNetwork();

    IAdContext newContext();
}
