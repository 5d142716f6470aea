/*
 * Checks PreviewPreference.shouldPlayPreview against the stored video-preview setting and the
 * battery level reported by Robolectric's BatteryManager shadow.
 */
package com.cylara.preferences

import android.os.BatteryManager
import com.cylara.R
import com.cylara.injection.AppModule
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The preview rule: muted previews play when the preference is on and the battery is above 20 %. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class PreviewPreferenceTest {

    private fun plays(preferenceOn: Boolean?, battery: Int): Boolean {
        val context = AppModule.context
        val key = context.getString(R.string.pref_key_video_preview)
        // null removes the key so the default applies; commit writes the change before the rule
        // reads it.
        AppModule.sharedPreferences.edit().apply {
            if (preferenceOn == null) remove(key) else putBoolean(key, preferenceOn)
        }.commit()
        // The capacity is set on the shadow for each call, so every case reads its own level.
        shadowOf(context.getSystemService(BatteryManager::class.java))
            .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, battery)
        return PreviewPreference.shouldPlayPreview()
    }

    @Test
    fun preferenceAndBatteryRule() {
        assertEquals(true, plays(null, 80)) // on by default
        assertEquals(true, plays(true, 21))
        // At exactly 20 previews stop, so the battery must be strictly above 20.
        assertEquals(false, plays(true, 20))
        assertEquals(false, plays(false, 100))
    }
}
