// Stand-in for the audience measurement SDK's utilities (com.torvetia.app.sdk, an outside SDK that
// no registry serves): the registry of SDK instances by app id, clocks, unique ids, and the
// encoding of values stored in preferences (Base64 of the UTF-8 text).
package com.torvetia.app.sdk;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.UUID;

final class SdkUtils {
    /** Launch pings older than this are dropped from storage (the stand-in keeps a week). */
    static final long PING_RETENTION_SECONDS = 7L * 24L * 60L * 60L;

    private static final HashMap<String, AppContext> instances = new HashMap<>();

    private SdkUtils() {
    }

    static HashMap<String, AppContext> getInstances() {
        return instances;
    }

    /** Wall-clock time in seconds (UTC), the unit of stored ping timestamps. */
    static long getTimestamp() {
        return System.currentTimeMillis() / 1000L;
    }

    static long getCutoffTimestamp() {
        return getTimestamp() - PING_RETENTION_SECONDS;
    }

    /** Wall-clock time in milliseconds, for request events. */
    static long currentTimestamp() {
        return System.currentTimeMillis();
    }

    static String uniqueId() {
        return UUID.randomUUID().toString();
    }

    static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    static String decode(String text) {
        return new String(Base64.decode(text, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}
