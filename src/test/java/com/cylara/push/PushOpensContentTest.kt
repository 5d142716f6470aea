/*
 * Drives the push entry points end to end. A tapped Airship notification is replayed as its OPENED
 * broadcast and the started activity is inspected. An Adobe message is fed to
 * AdobeMessagingService, and a big-picture Airship push is built through the app's notification
 * provider. The looper is paused, so each step runs the main looper for a while or polls it until
 * the expected result appears. MainActivity is built from the intent a tap produced, after marking
 * the user onboarded, to check the screen it opens.
 */
package com.cylara.push

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import com.cylara.ContentStandIn
import com.cylara.ContentStandInServer
import com.cylara.EndApp
import com.cylara.R
import com.cylara.StartApp
import com.cylara.activities.MainActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.urbanairship.AirshipReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode

/** A push opens content, shares, or opens the settings; the Adobe push's deep link; a rich push's image. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@LooperMode(LooperMode.Mode.PAUSED)
class PushOpensContentTest {
    @get:Rule val endApp = EndApp()

    private val app = ApplicationProvider.getApplicationContext<Application>()

    /** What Airship broadcasts when a notification (or one of its buttons) is tapped. */
    private fun tap(push: Bundle, buttonId: String? = null): Intent? {
        // The package and category aim the broadcast at the app itself; a button id is added only
        // when given.
        app.sendBroadcast(Intent("com.urbanairship.push.OPENED").setPackage(app.packageName)
            .addCategory(app.packageName)
            .putExtra(AirshipReceiver.EXTRA_PUSH, push)
            .apply { buttonId?.let { putExtra(AirshipReceiver.EXTRA_BUTTON_ID, it) } })
        // With the looper paused, the broadcast is handled only once the main looper runs;
        // nextStartedActivity is null when no activity was started.
        StartApp.runMainLooper(0.1)
        return shadowOf(app).nextStartedActivity
    }

    private fun push(vararg pairs: Pair<String, String>) = Bundle().apply { pairs.forEach { putString(it.first, it.second) } }

    @Test
    fun aTappedPushOpensItsLinkInTheMainScreenWithTheUrlAsFallback() {
        val link = "http://localhost:${ContentStandInServer.DEFAULT_PORT}/deportes/final-copa"
        val open = tap(push("alert" to "Final", "link" to link, "url" to "https://news.example/final"))!!
        assertEquals(MainActivity::class.java.name, open.component!!.className)
        assertEquals(link, open.getStringExtra("id"))
        assertEquals("https://news.example/final", open.getStringExtra("fallback"))
        // The default passed is true, so this passes only if external is present and false.
        assertFalse(open.getBooleanExtra("external", true))

        // The main screen finds the story by its URL on the content stand-in and opens it in the app's web view.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putBoolean(app.getString(R.string.pref_key_onboarded), true).commit()
        val main = Robolectric.buildActivity(MainActivity::class.java, open).setup().get()
        // Waits until the pushed fragment is a web fragment with a URL, then checks that the URL
        // is the push's link.
        assertTrue(com.cylara.activities.PagesRun.until { (com.cylara.activities.PagesRun.pushed(main) as? com.cylara.web.NBCWebFragment)?.url != null })
        assertEquals(link, (com.cylara.activities.PagesRun.pushed(main) as com.cylara.web.NBCWebFragment).url)
    }

    @Test
    fun withoutALinkTheUrlOpensAndExternalIsHonoured() {
        // With no link the url becomes the id, and "TRUE" in capitals still sets external.
        val open = tap(push("url" to "https://news.example/a", "external" to "TRUE"))!!
        assertEquals("https://news.example/a", open.getStringExtra("id"))
        assertTrue(open.getBooleanExtra("external", false))
    }

    @Test
    fun theShareButtonSharesTheAlertAndTheSettingsButtonOpensTheSettingsTab() {
        val share = tap(push("alert" to "Nieva", "url" to "https://news.example/nieve"), "share")!!
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        val sent = share.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("Nieva", sent.getStringExtra(Intent.EXTRA_SUBJECT))
        // The shared text is the alert, a space, then the url.
        assertEquals("Nieva https://news.example/nieve", sent.getStringExtra(Intent.EXTRA_TEXT))

        val settings = tap(push("alert" to "x"), "settings")!!
        assertTrue(settings.getBooleanExtra("openToSettings", false))
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putBoolean(app.getString(R.string.pref_key_onboarded), true).commit()
        // The openToSettings extra makes MainActivity select the profile item in the bottom
        // navigation.
        val main = Robolectric.buildActivity(MainActivity::class.java, settings).setup().get()
        StartApp.runMainLooper(0.2)
        assertEquals(R.id.bottom_nav_profile, main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId)

        // A button id the app does not handle starts no activity.
        assertEquals(null, tap(push("alert" to "x"), "unknown"))
    }

    @Test
    fun theShareButtonOfAPushWithoutAUrlSharesTheAlertAlone() {
        val share = tap(push("alert" to "Nieva"), "share")!!
        // Without a url the text is the alert alone, with no trailing space.
        assertEquals("Nieva", share.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun anAdobePushPostsANotificationOpeningItsDeepLinkOrElseTheMainScreen() {
        fun receive(vararg data: Pair<String, String>) {
            // The id ends in the number of extra pairs, so the three calls get m-1, m-0 and m-2.
            // The image message's extra x pair is what keeps its id apart from the first call's.
            val message = push("message_id" to "m-" + data.size, "notification.title" to "Titular", *data)
            // Each call creates the service with the message as its extras and starts it once.
            Robolectric.buildService(AdobeMessagingService::class.java, Intent().putExtras(message)).create().startCommand(0, 1)
        }
        receive("adb_deeplink" to "cylara://item/story-100")
        receive()
        val manager = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // With an image the notification waits for it; an image that fails to load leaves it without one.
        receive("attachment-url" to "http://localhost:${ContentStandInServer.DEFAULT_PORT}/images/none.jpg", "x" to "y")
        // Polls up to 100 turns of 0.1 until all three notifications are posted; the image
        // message's notification is the one that waits on its load.
        for (i in 0 until 100) {
            StartApp.runMainLooper(0.1)
            if (manager.allNotifications.size == 3) break
        }
        val intents = manager.allNotifications.map { shadowOf(it.contentIntent).savedIntent }
        assertEquals(3, intents.size)
        // Only the deep-link message opens an ACTION_VIEW intent with its link as data; the other
        // two open MainActivity.
        val deepLink = intents.single { it.action == Intent.ACTION_VIEW }
        assertEquals("cylara://item/story-100", deepLink.dataString)
        assertEquals(2, intents.count { it.component?.className == MainActivity::class.java.name })
    }

    @Test
    fun anAirshipPushWithABigPictureGetsItOnItsOwnNotification() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putBoolean(app.getString(R.string.pref_key_onboarded), true).commit()
        // The app must be launched first so that the provider read below is set.
        StartApp.launchLauncherActivity(app, Bundle())
        StartApp.runMainLooper(0.2)
        // Airship's part: the provider the app gave it at take-off builds the notification, Airship posts it under its tag and id.
        val png = java.io.ByteArrayOutputStream().also { android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
            .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        // A 4×4 PNG encoded as a data URI supplies the big picture without any network fetch.
        val picture = "data:image/png;base64," + android.util.Base64.encodeToString(png, android.util.Base64.NO_WRAP)
        val provider = com.urbanairship.UAirship.shared().pushManager.notificationProvider!!
        val message = com.urbanairship.push.PushMessage(push("alert" to "Nieva", "notification_tag" to "clima",
            "style" to """{"type":"big_picture","big_picture":"$picture"}"""))
        val arguments = provider.onCreateNotificationArguments(app, message)
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.notify(arguments.notificationTag, arguments.notificationId, provider.onCreateNotification(app, arguments).notification)
        // Polls up to 50 turns until a posted notification carries the picture as its large icon.
        for (i in 0 until 50) {
            StartApp.runMainLooper(0.1)
            if (manager.activeNotifications.any { it.notification.getLargeIcon() != null }) break
        }
        // single() shows the picture ended up on the notification with the push's tag rather than
        // on a second one.
        val posted = manager.activeNotifications.single()
        assertEquals("clima", posted.tag)
        assertTrue(posted.notification.getLargeIcon() != null)
    }

    companion object {
        @ClassRule @JvmField val content = ContentStandIn()
    }
}
