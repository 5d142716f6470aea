/*
 * Opens the login screen with IdentityArgs carrying a referrer, an open type and a referring page.
 * Every logged event is captured through a minimal EventLogger passed to TestSdk.start; only
 * logEvent records anything, and the identity methods do nothing. The test finds the single login
 * page-load event and checks that its attributes echo the three caller values.
 */
package com.cylara.identity.android.analytics

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.cylara.identity.TestSdk
import com.cylara.identity.android.activity.IdentityActivity
import com.cylara.identity.android.integration.IdentityArgs
import com.cylara.identity.android.integration.IdentityContract
import com.cylara.identity.model.IdentityFlow
import com.cylara.identity.mparticle.EventLogger
import com.cylara.identity.mparticle.EventType
import com.cylara.identity.mparticle.UserIdentity
import com.cylara.identity.mparticle.params.OpenType
import com.cylara.identity.mparticle.params.PageName
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Analytics events: the sign-in screen's events carry what the caller opened the flow with. */
@RunWith(RobolectricTestRunner::class)
class ScreenEventsTest {
    /**
     * Empty route map: no endpoint is stubbed for this test.
     */
    private val sdk = TestSdk(emptyMap())
    /**
     * Each logged event as its name paired with its custom attributes, in logging order.
     */
    private val events = mutableListOf<Pair<String, Map<String, String>>>()

    @After
    fun stop() = sdk.stop()

    @Test
    fun signInPageLoadCarriesTheCallersReferrer() {
        sdk.start(object : EventLogger {
            override suspend fun login(identity: UserIdentity) {}
            override suspend fun logout() {}
            override suspend fun updateIdentity(identity: UserIdentity) {}
            override fun updateUserAttributes(attributes: Map<String, String>) {}
            override fun logEvent(name: String, type: EventType, customAttributes: Map<String, String>) { events += name to customAttributes }
        })
        // The assertion expects the second value as Registration Referrer, the third as Open Type
        // and the fourth as Referring Page.
        val args = IdentityArgs(IdentityFlow.LOGIN, "Article Paywall", OpenType.DeepLink, "story-100")
        Robolectric.buildActivity(IdentityActivity::class.java,
            IdentityContract().createIntent(ApplicationProvider.getApplicationContext<Context>(), args)).setup()

        // single fails if the login page load was logged zero times or more than once.
        val pageLoad = events.single { it.first == PageName.LOGIN.eventName }.second
        // Open Type is compared with the enum's eventName, not its Kotlin name.
        assertEquals(listOf("Article Paywall", OpenType.DeepLink.eventName, "story-100"),
            listOf(pageLoad["Registration Referrer"], pageLoad["Open Type"], pageLoad["Referring Page"]))
    }
}
