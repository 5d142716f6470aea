/*
 * Opens SettingsActivity with consent data already stored in the consent SDK's user preferences,
 * then clicks the do-not-sell row. In the preference-centre dialog it clicks an item and saves.
 * The test checks that Comscore's consent-denied message reaches AppModule.eventBus and that the
 * stored US privacy string becomes an opt-out. A second test checks DeclaredAgeRangeService: with
 * no debug override the user is not eligible and no opt-out is forced, while an UNDER_18 override
 * forces one.
 */
package com.cylara.analytics

import android.app.AlertDialog
import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.test.core.app.ApplicationProvider
import com.cylara.EndApp
import com.cylara.R
import com.cylara.StartApp
import com.cylara.activities.SettingsActivity
import com.cylara.injection.AppModule
import com.cylara.utils.DebugHelper
import com.lansano.otpublishers.headless.Internal.Preferences.ConsentPreferences
import com.lansano.otpublishers.headless.Internal.Preferences.UserPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowAlertDialog

/** Consent started with the app, the "do not sell" row's preference centre, the broadcast, the tracker. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@LooperMode(LooperMode.Mode.PAUSED)
class ConsentStartTest {
    @get:Rule val endApp = EndApp()

    /**
     * Collects, in order, the debug messages that components post on the bus.
     */
    class Messages {
        val texts = mutableListOf<String>()
        fun onEvent(event: DebugHelper.MessageEvent) { texts += event.message }
    }

    @Test
    fun doNotSellRowSavesConsentAndTheBroadcastReachesTheTracker() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val messages = Messages().also { AppModule.eventBus.register(it) }

        // The consent data as the SDK's download leaves it, for the consent SDK started with
        // AppModule.context (the first application of the test run) and the running one.
        for (context in setOf(app, AppModule.context)) UserPreferences(context, "OTT_DEFAULT_USER").b().edit().putString(ConsentPreferences.KEY_DOWNLOADED_DATA, """
            {"preferenceCenter":{"MainText":"Tu privacidad","SaveButtonText":"Guardar"},
             "domainData":{"CookieSettingButtonText":"No vender mis datos","CcpaOptOutGroupIds":["SPD_BG"],
               "Groups":[{"CustomGroupId":"C0001","GroupName":"Necesarias","Status":1},
                         {"CustomGroupId":"SPD_BG","GroupName":"Venta de datos","Status":1}]},
             "location":{"country":"US"}}""").commit()

        // An explicit intent is used; the row's title then comes from CookieSettingButtonText in
        // the stored data.
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, Intent(app, SettingsActivity::class.java)).setup().get()
        StartApp.runMainLooper(0.2)
        val fragment = settings.supportFragmentManager.findFragmentById(R.id.settings_content) as PreferenceFragmentCompat
        val doNotSell = fragment.findPreference<Preference>(app.getString(R.string.pref_key_do_not_sell))!!
        assertEquals("No vender mis datos", doNotSell.title)
        // The row's click listener is called directly; if it is not set, the !! fails the test.
        doNotSell.onPreferenceClickListener!!.onPreferenceClick(doNotSell)

        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // The dialog's title is the preference centre's MainText from the stored data.
        assertEquals("Tu privacidad", shadowOf(dialog).title)
        // The looper is paused, so the dialog's posted work runs before the item click.
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(dialog).clickOnItem(1)
        // Saving sends the consent broadcast; idling the looper lets it reach the tracker before
        // the checks below.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // The message list is passed as the assertion message, so a failure shows what did arrive.
        assertTrue(messages.texts.toString(), "Comscore user consent denied" in messages.texts)
        // The choice is saved as the US privacy string that ad requests carry.
        assertEquals("1YYN", CCPAString.value)
        AppModule.eventBus.unregister(messages)
    }

    @Test
    fun ageSignalsAreResolvedOnlyFromTheDebugOverride() {
        // Initialised at start: with no override the user is not eligible and nothing is forced.
        DeclaredAgeRangeService.resolveAgeClassification { }
        // The display value gives the eligibility first and then the classification, joined by " -
        // ".
        assertEquals("NOT_ELIGIBLE - UNKNOWN", DeclaredAgeRangeService.debugDisplayValue())
        assertFalse(DeclaredAgeRangeService.shouldForceOneTrustOptOut())

        // The override is given as the enum's name, and the classification is resolved again
        // before the check.
        DeclaredAgeRangeService.setDebugAgeOverride(DebugAgeOverride.UNDER_18.name)
        DeclaredAgeRangeService.resolveAgeClassification { }
        assertTrue(DeclaredAgeRangeService.shouldForceOneTrustOptOut())
    }
}
