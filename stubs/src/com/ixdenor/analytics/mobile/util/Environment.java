// Stand-in for a part of the ad viewability SDK (com.ixdenor.analytics.mobile, an outside SDK
// that no registry serves): facts about the app the SDK runs in.
package com.ixdenor.analytics.mobile.util;

import android.content.Context;

public final class Environment {
    private static final Environment INSTANCE = new Environment();

    private Environment() {
    }

    public static Environment getInstance() {
        return INSTANCE;
    }

    /** The host app's package name, or "" before the SDK has a context. */
    public String getPackageName() {
        Context context = ContextProvider.getContext();
        return context != null ? context.getPackageName() : "";
    }
}
