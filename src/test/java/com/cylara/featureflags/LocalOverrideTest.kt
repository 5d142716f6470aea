/*
 * Checks that a debug ConfigManager lets a string stored under a flag's key in the
 * RuntimeFeatureFlags preferences override that flag, parsed as its Int. Removing the key brings
 * the flag back to 1.
 */
package com.cylara.featureflags

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.cylara.features.Features
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LocalOverrideTest {
    @Test
    fun aLocalOverrideWinsInDebugAndRemovingItRestoresTheFallback() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        ConfigManager.init(app, true, "1.0")
        assertEquals(1, ConfigManager.getFeatureValue(Features.cloudinaryResponsiveInterval))

        val prefs = app.getSharedPreferences("RuntimeFeatureFlags", Context.MODE_PRIVATE)
        // commit, unlike apply, writes before it returns, so the read right after sees the new
        // value.
        prefs.edit().putString(Features.cloudinaryResponsiveInterval.key, "4").commit()
        assertEquals(4, ConfigManager.getFeatureValue(Features.cloudinaryResponsiveInterval))

        prefs.edit().remove(Features.cloudinaryResponsiveInterval.key).commit()
        assertEquals(1, ConfigManager.getFeatureValue(Features.cloudinaryResponsiveInterval))
    }
}
