/*
 * Static helpers that read device facts: a non-loopback IP address from the network interfaces,
 * the SDK's private preferences file, and a device kind worked out from build fields and the
 * screen's diagonal size.
 */
package com.solroria.adinsertion.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

public class DeviceUtils {
    /**
     * Get IP address from first non-localhost address
     *
     * @param useIPv4 true=return ipv4, false=return ipv6
     *
     * @return address or empty string
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for(InetAddress addr : addrs) {
                    // Interfaces and addresses are scanned in enumeration order, and the first
                    // non-loopback address of the wanted family wins; an address containing a
                    // colon counts as IPv6.
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        boolean isIPv4 = sAddr.indexOf(':')<0;
                        if (useIPv4) {
                            if (isIPv4) return sAddr;
                        } else {
                            if (!isIPv4) {
                                int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
                                // For example fe80::1%wlan0 becomes FE80::1, since the zone is cut
                                // at % and the rest is uppercased.
                                return delim<0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // A thrown failure and a device with no matching address both end with the empty
            // string.
            Timber.e(ex, "There was a problem fetching the device IP");
        }
        return "";
    }

    /**
     * Gets the SDK's shared preferences.
     */
    public static SharedPreferences getSecureSharedPreferences(Context context) {
        return context.getSharedPreferences("com.solroria.androidadinsertion",
                Context.MODE_PRIVATE);
    }

    public static boolean isTablet(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        try {
            Display display = windowManager.getDefaultDisplay();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);
            // Diagonal in inches from pixels over dpi: 1200 by 1920 pixels at 240 dpi gives 5 by 8
            // inches, about 9.43, so a tablet; anything below 7.0 counts as a phone.
            double x = (double) displayMetrics.widthPixels / displayMetrics.densityDpi;
            double y = (double) displayMetrics.heightPixels / displayMetrics.densityDpi;
            double screenInches = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
            if (screenInches < 7.0) {
                return false;
            } else {
                return true;
            }
        } catch (NullPointerException e) {
            Timber.e("Null Pointer exception on windowManager.getDefaultDisplay()");
            return false;
        }
    }

    public static String deviceKind(Context context) {
        // Build fields are checked before screen size, so a matching brand string or a model
        // containing AFT gives "firetv" even on a large screen.
        if ("Amazon".equals(Build.BRAND) || Build.MODEL.contains("AFT")) {
            return "firetv";
        }
        if (isTablet(context)) {
            return "tablet";
        }
        return "mobile";
    }
}
