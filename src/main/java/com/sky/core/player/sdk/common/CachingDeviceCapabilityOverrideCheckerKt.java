/*
 * Picks the file for cached device capability data. The file sits in the app's private files
 * directory and is named after the current device type.
 */
package com.sky.core.player.sdk.common;

import android.content.Context;

import java.io.File;

import kotlin.NoWhenBranchMatchedException;

public abstract class CachingDeviceCapabilityOverrideCheckerKt {
    static final File getCachedDeviceCapabilityListFile(Context context) {
        File filesDir = context.getFilesDir();
        String fileName = null;
        DeviceType deviceType = ContextExtensionsKt.currentDeviceType(context);
        switch (deviceType) {
            case ANDROID:
                fileName = "android_device_capabilities";
                break;
            case ANDROIDTV:
                fileName = "androidtv_device_capabilities";
                break;
            case FIRETV:
                fileName = "firetv_device_capabilities";
                break;
            // Any device type without a file name above makes this throw
            // NoWhenBranchMatchedException, so each new type needs a case here.
            default:
                throw new NoWhenBranchMatchedException();
        }
        return new File(filesDir, fileName);
    }
}
