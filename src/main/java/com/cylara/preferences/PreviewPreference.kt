/*
 * Decides whether video previews should play: the user setting, on by default, must be enabled and
 * the battery level must be above 20 percent.
 */
package com.cylara.preferences

import android.content.Context
import android.os.BatteryManager

import com.cylara.R
import com.cylara.injection.AppModule

object PreviewPreference {

    fun shouldPlayPreview(): Boolean {

        val context = AppModule.context

        // Treated as full when the battery service is unavailable, so the check passes; at exactly
        // 20 previews stop, at 21 they play.
        val batteryLevel =
            (context.getSystemService(Context.BATTERY_SERVICE) as? BatteryManager)?.getIntProperty(
                BatteryManager.BATTERY_PROPERTY_CAPACITY)
                ?: 100

        return AppModule.sharedPreferences.getBoolean(context.getString(R.string.pref_key_video_preview), true) &&
                batteryLevel > 20
    }

}
