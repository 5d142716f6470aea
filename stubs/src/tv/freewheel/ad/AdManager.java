// Stand-in for the FreeWheel ad SDK (tv.freewheel), which no registry serves: the members its
// callers use.
package tv.freewheel.ad;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IAdManager;
import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.interfaces.IEventListener;
import tv.freewheel.ad.interfaces.ISlot;

/**
 * One manager per process. There is no ad server here: a context holds its listeners but has no
 * slots, so every ad request ends with no ads to play.
 */
public final class AdManager implements IAdManager {
    private static AdManager instance;
    private volatile int networkId;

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
        return new NoAdsContext();
    }

    private static final class NoAdsContext implements IAdContext {
        private final Map<String, List<IEventListener>> listeners = new HashMap<>();

        @Override
        public IConstants getConstants() {
            return CONSTANTS;
        }

        @Override
        public float getAdVolume() {
            return 1f;
        }

        @Override
        public ISlot getSlotByCustomId(String customId) {
            return null;
        }

        @Override
        public synchronized void addEventListener(String eventType, IEventListener listener) {
            listeners.computeIfAbsent(eventType, k -> new CopyOnWriteArrayList<>()).add(listener);
        }

        @Override
        public synchronized void removeEventListener(String eventType, IEventListener listener) {
            List<IEventListener> list = listeners.get(eventType);
            if (list != null) {
                list.remove(listener);
            }
        }
    }

    private static final IConstants CONSTANTS = new IConstants() {
        public String INFO_KEY_SLOT_CUSTOM_ID() { return "customId"; }
        public String INFO_KEY_AD_ID() { return "adId"; }
        public String EVENT_SLOT_STARTED() { return "slotStarted"; }
        public String EVENT_SLOT_ENDED() { return "slotEnded"; }
        public String EVENT_AD_IMPRESSION() { return "defaultImpression"; }
        public String EVENT_AD_FIRST_QUARTILE() { return "firstQuartile"; }
        public String EVENT_AD_MIDPOINT() { return "midPoint"; }
        public String EVENT_AD_THIRD_QUARTILE() { return "thirdQuartile"; }
        public String EVENT_AD_COMPLETE() { return "complete"; }
        public String EVENT_AD_PAUSE() { return "pause"; }
        public String EVENT_AD_RESUME() { return "resume"; }
        public String EVENT_AD_MUTE() { return "mute"; }
        public String EVENT_AD_UNMUTE() { return "unmute"; }
        public String EVENT_AD_VOLUME_CHANGED() { return "adVolumeChange"; }
        public String EVENT_ERROR() { return "_e_unknown"; }
    };
}
