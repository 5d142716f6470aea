// Stand-in for the FreeWheel ad SDK (tv.freewheel), which no registry serves: the members its
// callers use.
package tv.freewheel.extension;

import java.util.HashMap;
import java.util.Map;

/** Extensions by name, for ad contexts to load. */
public final class ExtensionManager {
    private static final Map<String, Class<? extends IExtension>> registered = new HashMap<>();

    private ExtensionManager() {
    }

    public static synchronized void registerExtension(String name, Class<? extends IExtension> extensionClass) {
        registered.put(name, extensionClass);
    }

    /** A new instance of the extension registered under the name; null if none is, or it can't be made. */
    public static synchronized IExtension createExtension(String name) {
        Class<? extends IExtension> extensionClass = registered.get(name);
        if (extensionClass == null) {
            return null;
        }
        try {
            return extensionClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
