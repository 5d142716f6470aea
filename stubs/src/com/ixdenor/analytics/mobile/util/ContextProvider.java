// Stand-in for a part of the ad viewability SDK (com.ixdenor.analytics.mobile, an outside SDK
// that no registry serves): the application context the SDK was started with.
package com.ixdenor.analytics.mobile.util;

import android.content.Context;

public final class ContextProvider {
    private static volatile Context context;

    private ContextProvider() {
    }

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context appContext) {
        context = appContext != null ? appContext.getApplicationContext() : null;
    }
}
