/*
 * Checks how CCPAString reads values written under OneTrustComponent.CCPA_KEY, and how
 * ComscoreComponent treats streaming events depending on consent. lastEvent holds the last event
 * Comscore accepted, as a pair of type and position. An event that is refused or repeated leaves
 * lastEvent as it was.
 */
package com.cylara.analytics

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.cylara.injection.AppModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The consent SDK's stored privacy string decides whether Comscore measures. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class ConsentMeasurementTest {
    private fun storeUsPrivacy(value: String?) {
        // commit is synchronous, so CCPAString sees the new value on its next read.
        AppModule.sharedPreferences.edit().putString(OneTrustComponent.CCPA_KEY, value).commit()
    }

    @Test
    fun usPrivacyStringGivesTheUsersChoice() {
        storeUsPrivacy("1YNN")
        assertTrue(CCPAString.isValid())
        assertTrue(CCPAString.userOptedIn)

        // The two valid strings differ only in their third character, and that difference alone
        // turns userOptedIn from true to false.
        storeUsPrivacy("1YYN")
        assertTrue(CCPAString.isValid())
        assertFalse(CCPAString.userOptedIn)

        storeUsPrivacy("YES")
        assertFalse(CCPAString.isValid())
    }

    @Test
    fun comscoreReportsOnlyWithConsentAndOncePerChange() {
        val comscore = ComscoreComponent(ApplicationProvider.getApplicationContext<Application>(), AppModule.eventBus)
        comscore.trackStreamingAnalyticsClip(hashMapOf("ns_st_ci" to "v1"), ComScoreMediaType.VIDEO.value)

        comscore.updateUserConsent(false)
        comscore.trackStreamingAnalyticsEvent(ComscoreComponent.VideoStreamEventType.PLAY, 0)
        // Without consent the PLAY is dropped, so lastEvent stays null.
        assertNull(comscore.lastEvent)

        comscore.updateUserConsent(true)
        comscore.trackStreamingAnalyticsEvent(ComscoreComponent.VideoStreamEventType.PLAY, 0)
        // A second PLAY at 500 ms changes nothing: a repeated type is not recorded again, so
        // lastEvent keeps position 0.
        comscore.trackStreamingAnalyticsEvent(ComscoreComponent.VideoStreamEventType.PLAY, 500)
        assertEquals(ComscoreComponent.VideoStreamEventType.PLAY to 0L, comscore.lastEvent)

        comscore.trackStreamingAnalyticsEvent(ComscoreComponent.VideoStreamEventType.PAUSE, 1500)
        // PAUSE differs from the last type, so it is kept together with its position of 1500.
        assertEquals(ComscoreComponent.VideoStreamEventType.PAUSE to 1500L, comscore.lastEvent)
    }
}
