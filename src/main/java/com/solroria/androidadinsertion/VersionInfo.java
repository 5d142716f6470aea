/*
 * Holds fixed version numbers and formats them with the US locale so the digits stay ASCII, e.g.
 * version() gives "3.10.10" and buildNumber() gives "1172".
 */
package com.solroria.androidadinsertion;

import java.util.Locale;

public class VersionInfo {
    public final static int MAJOR = 3;
    public final static int MINOR = 10;
    public final static int PATCH = 10;
    public final static int BUILD_NUMBER = 1172;

    public static String version() {
        return String.format(Locale.US, "%d.%d.%d", MAJOR, MINOR, PATCH);
    }

    public static String buildNumber() {
        return String.format(Locale.US, "%d", BUILD_NUMBER);
    }
}
