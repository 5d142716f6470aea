// Stand-in for a part of the content-widget SDK (com.cyratra.android, an outside SDK that no
// registry serves): the link to the SDK monitor companion app. There is no companion app here, so
// the log messages meant for it go to the device log.
package com.cyratra.android;

import android.util.Log;

public class MonitorManager {
    public void sendLogMessage(String message) {
        Log.v("SdkMonitor", message);
    }
}
