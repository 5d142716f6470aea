package com.cylara.analytics

import android.app.Application
import android.content.Intent
import android.webkit.WebView
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.test.core.app.ApplicationProvider
import com.cylara.EndApp
import com.cylara.R
import com.cylara.activities.SettingsActivity
import com.cylara.injection.AppModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The settings row loads page metadata and opens the opt-out page the tracker's measurement SDK gives; a nielsen link opts out. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class NielsenOptOutTest {
    @get:Rule val endApp = EndApp()

    @Test
    fun settingsRowOpensTheOptOutPageAndItsLinkOptsOut() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        AppModule.eventTracker.nielsenUserOptOut("nielsenappsdk://0")  // measured, as a new user is
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, Intent(app, SettingsActivity::class.java)).setup().get()
        val fragment = settings.supportFragmentManager.findFragmentById(R.id.settings_content) as PreferenceFragmentCompat
        val row = fragment.findPreference<Preference>(app.getString(R.string.pref_key_nielsen))!!
        val messages = ConsentStartTest.Messages().also { AppModule.eventBus.register(it) }
        row.onPreferenceClickListener!!.onPreferenceClick(row)
        AppModule.eventBus.unregister(messages)
        // The row tracks the page: its metadata is loaded into the measurement SDK.
        assertTrue(messages.texts.toString(), messages.texts.any { it.startsWith("Nielsen trackPage") })

        val started = shadowOf(settings).nextStartedActivity
        assertEquals(NielsenActivity::class.java.name, started.component!!.className)
        val page = Robolectric.buildActivity(NielsenActivity::class.java, started).setup().get()
        val webView = page.findViewById<WebView>(R.id.webView)
        val url = shadowOf(webView).lastLoadedUrl
        assertEquals(AppModule.eventTracker.getNielsenOptOutUrl(), url)
        assertTrue(url, "is%20on" in url)

        // An ordinary link stays in the page; the SDK's link carries the choice and closes it.
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "mailto:a@b.example"))
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "nielsenappsdk://1")
        assertTrue(page.isFinishing)
        assertTrue(AppModule.eventTracker.getNielsenOptOutUrl(), "is%20off" in AppModule.eventTracker.getNielsenOptOutUrl())
    }
}
