/*
 * Opens SettingsActivity on its feature-flag screen and works through it. The list has one row per
 * remote feature, and tapping a row swaps in a FeatureOverrideSettingsFragment. In a debug build,
 * switching on the override lets its editor store a value that ConfigManager then reads back. The
 * helpers open the screen, fetch whichever preference fragment sits in settings_content, and
 * flatten nested preference groups. Because the main looper is paused, each step that changes
 * fragments is followed by a looper run so the new screen exists before it is read.
 */
package com.cylara.featureflags

import android.app.Application
import android.content.Intent
import androidx.preference.EditTextPreference
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceGroup
import androidx.preference.SwitchPreference
import androidx.test.core.app.ApplicationProvider
import com.cylara.EndApp
import com.cylara.StartApp
import com.cylara.activities.SettingsActivity
import com.cylara.featureflags.ui.FeatureOverrideSettingsFragment
import com.cylara.features.Features
import com.cylara.settings.SettingType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode

/** The feature-flag settings list the app's flags; a flag's screen overrides it locally. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@LooperMode(LooperMode.Mode.PAUSED)
class FeatureSettingsTest {
    @get:Rule val endApp = EndApp()

    private val app = ApplicationProvider.getApplicationContext<Application>()

    private fun openFeatureSettings(): SettingsActivity {
        // The screen shown is chosen by the SettingType ordinal passed as the "settingType" extra.
        val intent = Intent(app, SettingsActivity::class.java).putExtra("settingType", SettingType.FEATURE_SETTINGS.ordinal)
        val activity = Robolectric.buildActivity(SettingsActivity::class.java, intent).setup().get()
        // Runs the paused main looper so the fragment transactions started during setup finish.
        StartApp.runMainLooper(0.2)
        return activity
    }

    /**
     * Fetched again after each navigation, because the fragment in settings_content changes.
     */
    private fun SettingsActivity.screen() =
        supportFragmentManager.findFragmentById(com.cylara.R.id.settings_content) as PreferenceFragmentCompat

    /**
     * Depth-first: each preference comes before its children, so rows in nested categories land in
     * one flat list.
     */
    private fun PreferenceGroup.all(): List<Preference> = (0 until preferenceCount).flatMap {
        val p = getPreference(it)
        listOf(p) + ((p as? PreferenceGroup)?.all() ?: emptyList())
    }

    @Test
    fun theListShowsEachFlagWithItsValueAndATapOpensTheFlagsScreen() {
        val activity = openFeatureSettings()
        val flags = activity.screen().findPreference<PreferenceCategory>(app.getString(R.string.pref_key_features_category))!!
        val byKey = flags.all().associateBy { it.key }
        // One row per flag; associateBy keeps only the last row for a repeated key, so this also
        // needs the rows' keys to be distinct.
        assertEquals(Features.remoteFeaturesList.size, byKey.size)
        // With no override, the interval flag reads 1, and its row shows that as the summary.
        assertEquals("1", byKey.getValue(Features.cloudinaryResponsiveInterval.key).summary)

        byKey.getValue(Features.cloudinaryResponsiveInterval.key).performClick()
        StartApp.runMainLooper(0.2)
        val flagScreen = activity.screen()
        assertTrue(flagScreen is FeatureOverrideSettingsFragment)
        val rows = flagScreen.preferenceScreen.all()
        assertTrue(rows.any { it.title == Features.cloudinaryResponsiveInterval.title })
        // The app's start sets the flags up for a release build: the remote source only.
        assertTrue(rows.any { it.summary == app.getString(R.string.no_server_value) })
        assertTrue(rows.none { it is SwitchPreference })
    }

    @Test
    fun inADebugBuildTheLocalOverrideIsStoredAndReadBack() {
        val (activity, editor) = openIntervalOverrideInADebugBuild()
        assertTrue(editor.isEnabled)
        // callChangeListener runs the editor's change listener as an edit would, which stores the
        // override; 4 then comes back as an Int.
        editor.callChangeListener("4")
        assertEquals(4, ConfigManager.getFeatureValue(Features.cloudinaryResponsiveInterval))

        // Back on the list, the flag shows the value read back.
        activity.onBackPressedDispatcher.onBackPressed()
        StartApp.runMainLooper(0.2)
        assertEquals("4", activity.screen().findPreference<Preference>(Features.cloudinaryResponsiveInterval.key)!!.summary)
    }

    @Test
    fun aNumberThatIsNotAWholeNumberIsNotStoredForAnIntFlag() {
        openIntervalOverrideInADebugBuild().second.callChangeListener("1.5")
        // The listener turns down "1.5" for an Int flag, so the value read stays at 1.
        assertEquals(1, ConfigManager.getFeatureValue(Features.cloudinaryResponsiveInterval))
    }

    /** A debug build's settings, on the Int flag's page with its local override switched on; gives its editor. */
    private fun openIntervalOverrideInADebugBuild(): Pair<SettingsActivity, EditTextPreference> {
        // Re-inits ConfigManager as a debug build with the remote features set, so the flag screen
        // offers the override switch that the release start leaves out.
        ConfigManager.init(app, true, "", LaunchDarkly("YOUR_LAUNCHDARKLY_MOBILE_KEY"))
        ConfigManager.setSupportedFeatures(Features.remoteFeaturesList)
        val activity = openFeatureSettings()
        activity.screen().findPreference<Preference>(Features.cloudinaryResponsiveInterval.key)!!.performClick()
        StartApp.runMainLooper(0.2)
        val rows = activity.screen().preferenceScreen.all()
        // The override switch is turned on first, since the editor is checked as enabled only
        // after that; the editor is then picked out by the flag's key.
        rows.filterIsInstance<SwitchPreference>().first { it.title == app.getString(R.string.enable_override) }.performClick()
        return activity to rows.filterIsInstance<EditTextPreference>().single { it.key == Features.cloudinaryResponsiveInterval.key }
    }
}
