/*
 * Exercises the settings screens in Robolectric with the main looper paused. It covers the profile
 * tab opened by the openToSettings extra and what each of its rows starts, the text-size row with
 * TextSizer's rounding, and the hidden debug settings with their test URL and feed tier rows.
 * startApp marks the user onboarded, launches the app and waits for the config. settingsFragment
 * builds a SettingsActivity whose extras pick the fragment it shows. Intents started by a row are
 * read back in order from the application shadow.
 */
package com.cylara.settings

import android.app.AlertDialog
import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import androidx.preference.EditTextPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import com.cylara.ContentStandIn
import com.cylara.EndApp
import com.cylara.R
import com.cylara.StartApp
import com.cylara.activities.MainActivity
import com.cylara.activities.SettingsActivity
import com.cylara.fragments.ProfileFragment
import com.cylara.injection.AppModule
import com.cylara.model.structures.Config
import com.cylara.views.TextSizer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config as RoboConfig
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The general settings rows, the debug settings and the profile tab. */
@RunWith(RobolectricTestRunner::class)
@RoboConfig(sdk = [35])
@LooperMode(LooperMode.Mode.PAUSED)
class SettingsJobsTest {
    @get:Rule val endApp = EndApp()

    private val app = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Polls the looper up to 100 turns of 0.1 until the config's apiUrl is set, so later steps see
     * a loaded config. It returns after the last turn even if the URL never appears.
     */
    private fun startApp(extras: String): MainActivity {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putBoolean(app.getString(R.string.pref_key_onboarded), true).commit()
        val activity = StartApp.launchLauncherActivity(app, StartApp.parseExtras(extras)) as MainActivity
        for (i in 0 until 100) {
            StartApp.runMainLooper(0.1)
            if (AppModule.modelStore.appConfig.apiUrl != null) break
        }
        return activity
    }

    /**
     * The !! makes a test fail at once when the row is missing from this fragment.
     */
    private fun PreferenceFragmentCompat.click(key: Int) = findPreference<Preference>(getString(key))!!.performClick()

    private fun settingsFragment(extras: Bundle = Bundle()): PreferenceFragmentCompat {
        // Each call builds a fresh activity, so rows shown because of a changed preference appear
        // only in a newly built fragment.
        val activity = Robolectric.buildActivity(SettingsActivity::class.java, Intent(app, SettingsActivity::class.java).putExtras(extras)).setup().get()
        StartApp.runMainLooper(0.2)
        return activity.supportFragmentManager.findFragmentById(R.id.settings_content) as PreferenceFragmentCompat
    }

    @Test
    fun openToSettingsShowsTheProfileTabWhoseRowsOpenMailShareLinksAndLicences() {
        val activity = startApp("openToSettings=true")
        val texts = StartApp.visibleTexts(activity.window.decorView)
        assertTrue(texts.toString(), app.getString(R.string.notifications) in texts)
        // The profile tab is found by its fragment tag tab_profile.
        val profile = activity.supportFragmentManager.findFragmentByTag("tab_profile") as ProfileFragment

        profile.click(R.string.pref_key_send_feedback)
        val mail = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        // The mail carries exactly one address.
        assertEquals("feedback@newsapp.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())

        profile.click(R.string.pref_key_share_app)
        val share = shadowOf(app).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("https://play.google.com/store/apps/details?id=com.cylara", share.getStringExtra(Intent.EXTRA_TEXT))

        profile.click(R.string.pref_key_about)
        val about = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, about.action)
        // Only the start is checked, so anything appended to about_url is allowed.
        assertTrue(about.dataString, about.dataString!!.startsWith(app.getString(R.string.about_url)))

        profile.click(R.string.pref_key_open_source_license)
        // The licences row opens a dialog rather than starting an activity.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)

        // The profile tab: the notifications row opens the system's notification settings for the app
        profile.click(R.string.pref_key_notifications)
        val system = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, system.action)
        // The settings intent names this app's package.
        assertEquals("com.cylara", system.getStringExtra(Settings.EXTRA_APP_PACKAGE))
    }

    @Test
    fun theTextSizeRowIsStoredAndRoundedToATenthByTheTextSizer() {
        val general = settingsFragment()
        assertTrue(general is GeneralSettingsFragment)
        val size = general.findPreference<androidx.preference.SeekBarPreference>(app.getString(R.string.pref_key_text_size_tile))!!
        size.value = 115
        val prefs = general.preferenceManager.sharedPreferences!!
        assertEquals(115, prefs.getInt(app.getString(R.string.pref_key_text_size_tile), 100))
        // Building a TextSizer rewrites the stored value: 115 becomes 120.
        TextSizer(prefs, app.resources)
        assertEquals(120, prefs.getInt(app.getString(R.string.pref_key_text_size_tile), 100))
    }

    @Test
    fun fiveTapsOnVersionAndBuildShowTheDebugRowsWhoseTestUrlOpensContentAndTierReloadsTheConfig() {
        startApp("")
        val general = settingsFragment()
        // Five taps on version, then taps on build; after only four build taps the feed tier row
        // is still hidden.
        repeat(5) { general.click(R.string.pref_key_version) }
        repeat(4) { general.click(R.string.pref_key_build) }
        assertTrue(general.findPreference<Preference>(app.getString(R.string.pref_key_feed_tier)) == null)
        // The fifth build tap turns on the debug settings and shows a toast.
        general.click(R.string.pref_key_build)
        assertEquals("Debug settings enabled", ShadowToast.getTextOfLatestToast())

        // The debug rows show the next time the settings open.
        val withDebug = settingsFragment()
        withDebug.click(R.string.pref_key_debug_details)
        val debugIntent = shadowOf(app).nextStartedActivity
        // The debug row's intent carries the DEBUG_SETTINGS ordinal as settingType, and those
        // extras build the debug fragment below.
        assertEquals(SettingType.DEBUG_SETTINGS.ordinal, debugIntent.getIntExtra("settingType", -1))

        val debug = settingsFragment(debugIntent.extras!!)
        assertEquals("DebugSettingsFragment", debug.javaClass.simpleName)
        // callChangeListener hands the value straight to the row's listener. The padded text comes
        // out trimmed as the id of a MainActivity intent marked internal.
        debug.findPreference<EditTextPreference>(app.getString(R.string.pref_key_test_url))!!.callChangeListener(" story-201 ")
        val open = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, open.component!!.className)
        assertEquals("story-201", open.getStringExtra("id"))
        assertTrue(open.getBooleanExtra("internal_intent", false))

        // Tier: Test (Staging) reloads the config from the test tier's file.
        withDebug.click(R.string.pref_key_feed_tier)
        // The item index used is Config.Tier.TEST's ordinal, so this works only while the dialog
        // lists tiers in enum order.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).clickOnItem(Config.Tier.TEST.ordinal)
        // Polls up to 100 turns until contactInfoUrl is set by the reloaded config.
        for (i in 0 until 100) {
            StartApp.runMainLooper(0.1)
            if (AppModule.modelStore.appConfig.contactInfoUrl != null) break
        }
        assertEquals(Config.Tier.TEST, AppModule.modelStore.appConfig.currentTier)
        assertTrue(AppModule.modelStore.appConfig.contactInfoUrl!!.endsWith("/pages/contact-test.html"))
    }

    companion object {
        @ClassRule @JvmField val content = ContentStandIn()
    }
}
