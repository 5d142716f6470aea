// Stand-in for the FreeWheel ad SDK (tv.freewheel), which no registry serves: the members its
// callers use.
package tv.freewheel.ad;

import android.content.Context;

import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IAdManager;

/**
 * The ad manager. This build has no ad server: each context's request completes without ads, so
 * the players go straight to their content.
 */
public class AdManager implements IAdManager {
    private static AdManager instance;

    private int networkId;

    private AdManager() {
    }

    public static synchronized IAdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    @Override
    public void setNetwork(int networkId) {
        this.networkId = networkId;
    }

    @Override
    public int getNetwork() {
        return networkId;
    }

    @Override
    public IAdContext newContext() {
        return new AdContext();
    }
}
