/*
 * Reports whether the device screen counts as on, off or unreadable, as one of the
 * DeviceScreenState codes.
 */
package com.cyratra.android.utils;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

import androidx.annotation.Keep;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DeviceUtils {

    /**
     * Check the status (locked/interactive) of the device
     *
     * @param context An activity context
     * @return from DeviceScreenState
     */
    @DeviceScreenState
    @SuppressWarnings("deprecation")
    public static int getScreenState(Context context) {
        try {
            KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            if (km == null) {
                return DeviceScreenState.ERROR;
            }
            int screenState;

            // A locked keyguard counts as OFF even when the display is lit, so PowerManager is
            // consulted only when the device is unlocked.
            if (km.inKeyguardRestrictedInputMode()) {
                screenState = DeviceScreenState.OFF;
            } else {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                if (pm == null) {
                    return DeviceScreenState.ERROR;
                }
                screenState = pm.isInteractive() ? DeviceScreenState.SCREEN_ON : DeviceScreenState.OFF;
            }

            return screenState;
        } catch (Exception e) {

            // Any exception, such as a null context, maps to ERROR instead of propagating, so
            // callers need only check the returned code.
            return DeviceScreenState.ERROR;
        }
    }

    /**
     * CLASS retention keeps the annotation in class files but not at runtime.
     */
    @Retention(RetentionPolicy.CLASS)
    @Keep
    public @interface DeviceScreenState {
        int OFF = 0;
        int SCREEN_ON = 1;
        int ERROR = -1;
    }
}
