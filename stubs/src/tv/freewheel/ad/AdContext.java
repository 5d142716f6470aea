// Stand-in for the FreeWheel ad SDK (tv.freewheel), which no registry serves: the members its
// callers use.
package tv.freewheel.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.interfaces.IEvent;
import tv.freewheel.ad.interfaces.IEventListener;
import tv.freewheel.ad.interfaces.ISlot;
import tv.freewheel.ad.request.config.AdRequestConfiguration;
import tv.freewheel.extension.ExtensionManager;
import tv.freewheel.extension.IExtension;

/**
 * One ad request and its playback. With no ad server in this build, a submitted request completes
 * unsuccessfully and holds no slots.
 */
final class AdContext implements IAdContext {
    private final Map<String, List<IEventListener>> listeners = new HashMap<>();
    private final List<IExtension> extensions = new ArrayList<>();
    private final Map<String, Object> parameters = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Activity activity;
    private ViewGroup base;
    private IConstants.VideoState videoState;
    private IConstants.ActivityState activityState;
    private boolean disposed;

    @Override
    public IConstants getConstants() {
        return Constants.INSTANCE;
    }

    @Override
    public float getAdVolume() {
        // Fixed at 1 in this stub, unlike the FreeWheel SDK, where the value follows the ad volume
        // that has been set.
        return 1f;
    }

    @Override
    public ISlot getSlotByCustomId(String customId) {
        return null;
    }

    @Override
    public synchronized void addEventListener(String eventType, IEventListener listener) {
        List<IEventListener> list = listeners.get(eventType);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(eventType, list);
        }
        list.add(listener);
    }

    @Override
    public synchronized void removeEventListener(String eventType, IEventListener listener) {
        List<IEventListener> list = listeners.get(eventType);
        if (list != null) {
            list.remove(listener);
        }
    }

    @Override
    public void submitRequestWithConfiguration(AdRequestConfiguration configuration, double timeoutSeconds) {
        // timeoutSeconds is ignored in this stub: nothing is sent, and both events are posted to
        // the main looper at once.
        mainHandler.post(() -> {
            dispatch(Constants.INSTANCE.EVENT_REQUEST_INITIATED(), new HashMap<>());
            HashMap<String, Object> data = new HashMap<>();
            data.put(Constants.INSTANCE.INFO_KEY_SUCCESS(), "false");
            data.put(Constants.INSTANCE.INFO_KEY_MESSAGE(), "no ad server in this build");
            dispatch(Constants.INSTANCE.EVENT_REQUEST_COMPLETE(), data);
        });
    }

    private void dispatch(final String type, final HashMap<String, Object> data) {
        List<IEventListener> targets;
        synchronized (this) {
            if (disposed) {
                return;
            }
            List<IEventListener> list = listeners.get(type);
            targets = list == null ? new ArrayList<>() : new ArrayList<>(list);
        }
        IEvent event = new IEvent() {
            @Override
            public String getType() {
                return type;
            }

            @Override
            public HashMap<String, Object> getData() {
                return data;
            }
        };
        for (IEventListener listener : targets) {
            listener.run(event);
        }
    }

    @Override
    public List<ISlot> getSlotsByTimePositionClass(IConstants.TimePositionClass timePositionClass) {
        return new ArrayList<>();
    }

    @Override
    public void loadExtension(String name) {
        IExtension extension = ExtensionManager.createExtension(name);
        if (extension != null) {
            extensions.add(extension);
            extension.init(this);
        }
    }

    @Override
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void registerVideoDisplayBase(ViewGroup base) {
        this.base = base;
    }

    @Override
    public void setParameter(String name, Object value, IConstants.ParameterLevel level) {
        // The level is ignored in this stub, so a GLOBAL and an OVERRIDE value for one name share
        // a single map entry; the FreeWheel SDK keeps the two levels apart.
        parameters.put(name, value);
    }

    @Override
    public void setVideoState(IConstants.VideoState state) {
        videoState = state;
    }

    @Override
    public void setActivityState(IConstants.ActivityState state) {
        activityState = state;
    }

    @Override
    public void dispose() {
        for (IExtension extension : extensions) {
            extension.stop();
        }
        extensions.clear();
        synchronized (this) {
            disposed = true;
            listeners.clear();
        }
        activity = null;
        base = null;
    }
}
