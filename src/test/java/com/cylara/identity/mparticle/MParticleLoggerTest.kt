/*
 * Builds an MParticleLogger from real parts and a recording EventLogger, then checks the names,
 * types and attributes it emits. The real parts are IDMContext, a portrait DeviceContext and
 * SharedSettingsHelper over SharedPreferences. Events go to the events list, and user attributes
 * are merged into the attributes map. Each test builds its own logger through logger().
 */
package com.cylara.identity.mparticle

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.cylara.identity.DeviceContext
import com.cylara.identity.IDMContext
import com.cylara.identity.Orientation
import com.cylara.identity.SharedSettingsHelper
import com.cylara.identity.configuration.RemoteConfigDataSource
import com.cylara.identity.mparticle.params.AuthenticationEventParams
import com.cylara.identity.mparticle.params.PageName
import com.cylara.identity.mparticle.params.SignInType
import com.russhwolf.settings.SharedPreferencesSettings
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Analytics events reach the event logger with their attributes. */
@RunWith(RobolectricTestRunner::class)
class MParticleLoggerTest {
    /**
     * Each logged event as name, type and custom attributes, in order.
     */
    private val events = mutableListOf<Triple<String, EventType, Map<String, String>>>()
    private val attributes = mutableMapOf<String, String>()

    private val eventLogger = object : EventLogger {
        override suspend fun login(identity: UserIdentity) {}
        override suspend fun logout() {}
        override suspend fun updateIdentity(identity: UserIdentity) {}
        // Merges rather than replaces, so each call overwrites only the keys it carries.
        override fun updateUserAttributes(attributes: Map<String, String>) { this@MParticleLoggerTest.attributes += attributes }
        override fun logEvent(name: String, type: EventType, customAttributes: Map<String, String>) {
            events += Triple(name, type, customAttributes)
        }
    }

    private fun logger(): MParticleLogger {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // Each call opens a private SharedPreferences file by name to back one settings store.
        fun settings(name: String) = SharedPreferencesSettings(context.getSharedPreferences(name, Context.MODE_PRIVATE))
        return MParticleLogger(
            IDMContext("brandA", "appA", "", "", "identity_sdk"),
            object : DeviceContext { override val orientation = Orientation.Portrait },
            eventLogger,
            SharedSettingsHelper(settings("enc"), settings("plain"), RemoteConfigDataSource()),
        )
    }

    @Test
    fun conversionMarksTheUserConverted() {
        // Converting with Google from the login page should log one Conversion event and mark the
        // user converted.
        logger().userConverted(SignInType.Google, AuthenticationEventParams(pageName = PageName.LOGIN))

        val (name, type, custom) = events.single()
        assertEquals("Conversion" to EventType.UserPreference, name to type)
        assertEquals("Google", custom["Sign In Type"])
        // PageName.LOGIN is expected to appear as "Log In".
        assertEquals("Log In", custom["Page Name"])
        assertEquals("True", attributes["User Converted"])
    }

    @Test
    fun pageLoadNamesThePage() {
        logger().pageLoaded(AuthenticationEventParams(pageName = PageName.FORGOT_PASSWORD))

        assertEquals("Forgot Password", events.single().first)
        assertEquals("Portrait", events.single().third["Orientation"])
        // No session is stored in these settings, so the profile attribute is expected as
        // Unauthenticated.
        assertEquals("Unauthenticated", events.single().third["Profile"])
    }
}
