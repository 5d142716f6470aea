/*
 * Builds the general settings screen from XML resources and wires each preference to its action. A
 * debug section is added when debug mode or a stored flag is on. findPreferences fills the
 * nullable preference fields, and setupClicks then attaches listeners or intents. Every handler
 * uses safe calls, so a preference missing from the loaded XML is simply skipped. Link targets
 * come from the shared app config and fall back to string resources. Hidden taps on version and
 * build flip the stored debug flag, and the feed tier dialog changes the config tier and reloads
 * it.
 */
package com.cylara.settings

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.preference.EditTextPreference
import androidx.preference.Preference
import com.cylara.R
import com.cylara.activities.SettingsActivity
import com.cylara.analytics.MParticleGlobalData
import com.cylara.analytics.NielsenActivity
import com.cylara.analytics.OneTrustComponent
import com.cylara.analytics.PageType
import com.cylara.injection.AppModule
import com.cylara.model.structures.Config
import com.cylara.utils.ActivityStarter
import com.cylara.utils.DeviceInfoUtils
import com.cylara.utils.UriHelper
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK

open class GeneralSettingsFragment : SettingsFragment() {

    private var sendFeedback: Preference? = null
    private var launchDebug: Preference? = null
    private var privacy: Preference? = null
    private var doNotSell: Preference? = null
    private var shareApp: Preference? = null
    private var openSourceLicense: Preference? = null
    private var contactInfo: Preference? = null
    private var accessibility: Preference? = null

    private var testUrl: EditTextPreference? = null
    private var featureFlags: Preference? = null
    private var about: Preference? = null
    private var nielsen: Preference? = null
    private var version: Preference? = null
    private var adChoices: Preference? = null
    private var caNotice: Preference? = null
    private var termsOfService: Preference? = null
    private var build: Preference? = null
    private var feedTier: Preference? = null

    /**
     * Read once when the fragment is constructed; the URL properties below prefer its values and
     * fall back to resources.
     */
    private val config = AppModule.modelStore.appConfig
    /**
     * Lazy because getString needs an attached context; the first read happens in setupClicks, not
     * at construction.
     */
    private val tosUrl: String by lazy { config.tosUrl ?: getString(R.string.default_tos_url) }
    private val privacyUrl: String by lazy {
        config.privacyPolicyUrl ?: getString(R.string.default_privacy_url)
    }
    private val caNoticeUrl: String by lazy {
        config.caNotice ?: getString(R.string.default_aviso_de_california_url)
    }
    private val aboutUrl: String by lazy { config.aboutUrl ?: getString(R.string.about_url) }

    private val adChoicesUrl: String by lazy {
        config.adChoicesUrl ?: getString(R.string.default_ads_choices_url)
    }
    /**
     * Its fallback is a fixed string rather than a resource, so it needs no context and is
     * resolved at construction.
     */
    private val contactInfoUrl: String =
        config.contactInfoUrl
            ?: "https://www.news.example/contact"
    private val accessibilityUrl: String by lazy {
        config.accesibilidadURL ?: getString(R.string.default_accessibility_url)
    }

    /**
     * Tap counters for the hidden debug toggle; toggleDebugPref resets both to zero each time it
     * flips the flag.
     */
    private var versionClicks: Int = 0
    private var buildClicks: Int = 0

    /**
     * Target activity for the debug and feature-flag screens, launched with a settingType extra
     * holding a SettingType ordinal.
     */
    private val settingsClass: Class<*> = SettingsActivity::class.java

    /**
     * Lists every Config.Tier value as a single-choice dialog. The current tier's index marks the
     * checked row; if indexOf returns -1, no row is checked.
     */
    private fun showTierDialog() {
        val tiers = Config.Tier.values().toList().map { it.value }
        val currentTier = tiers.indexOf(AppModule.modelStore.appConfig.currentTier.value)

        val builder: AlertDialog.Builder?.() -> Unit = {
            this?.setTitle(getString(R.string.pref_title_feed_tier))
            this?.setSingleChoiceItems(tiers.toTypedArray(), currentTier) { dialog, item ->
                feedTier?.summary = (tiers[item])
                // After a pick, the summary, the stored tier, the analytics tier data and a config
                // reload follow in that order, then the dialog closes.
                AppModule.modelStore.appConfig.changeTier(Config.Tier.getTierByValue(tiers[item]))
                MParticleGlobalData.updateFeedTier()
                AppModule.apiManager.loadConfig()
                dialog.dismiss()
            }
        }
        val alert = AlertDialog.Builder(context).apply(builder)
        alert.create()
        alert.show()
    }

    /**
     * Loads the base preference XML and appends the debug XML only when debug mode or the stored
     * debug flag is on, so lookups below may return null for debug-only keys.
     */
    override fun findPreferences(rootKey: String?) {
        setPreferencesFromResource(R.xml.preferences, rootKey)
        if (AppModule.isDebugMode || AppModule.sharedPreferences.getBoolean(
                getString(R.string.pref_key_enable_debug),
                false
            )
        ) {
            addPreferencesFromResource(R.xml.debug_preference)
        }

        shareApp = findPreference(getString(R.string.pref_key_share_app))
        sendFeedback = findPreference(getString(R.string.pref_key_send_feedback))
        launchDebug = findPreference(getString(R.string.pref_key_launch_debug))
        launchDebug = findPreference(getString(R.string.pref_key_debug_details))
        privacy = findPreference(getString(R.string.pref_key_privacy))
        doNotSell = findPreference(getString(R.string.pref_key_do_not_sell))
        adChoices = findPreference(getString(R.string.pref_ad_choices))
        caNotice = findPreference(getString(R.string.pref_key_ca_notice))
        termsOfService = findPreference(getString(R.string.pref_key_terms_of_service))
        about = findPreference(getString(R.string.pref_key_about))
        nielsen = findPreference(getString(R.string.pref_key_nielsen))
        version = findPreference(getString(R.string.pref_key_version))
        build = findPreference(getString(R.string.pref_key_build))
        feedTier = findPreference(getString(R.string.pref_key_feed_tier))
        contactInfo = findPreference(getString(R.string.pref_key_contact_info))
        featureFlags = findPreference(getString(R.string.pref_key_feature_flags))
        accessibility = findPreference(getString(R.string.pref_key_accessibility_details))
        openSourceLicense = findPreference(getString(R.string.pref_key_open_source_license))
    }

    /**
     * Entering a value opens the main activity with the trimmed text as the id extra, marked as
     * internal. Returning false keeps the entered value from being saved.
     */
    private fun setupTestUrlClick() {
        testUrl?.setOnPreferenceChangeListener { _, newValue ->
            val contentId = (newValue as String).trim()
            val bundle = Bundle().apply {
                putString("id", contentId)
                putBoolean("internal_intent", true)
            }
            ActivityStarter.startMainActivity(AppModule.context.applicationContext, bundle)
            false
        }
    }

    /**
     * Expects findPreferences to have filled the fields. Terms of service and about links go
     * through getInternallyRenderedUrl, while the other link preferences open their URL as given.
     */
    override fun setupClicks() {
        setupFeedbackClick()
        setupShareAppClick()
        setupAboutClick()
        setupDebugClick()
        setupPreferenceClick(termsOfService, getInternallyRenderedUrl(tosUrl))
        setupPreferenceClick(privacy, privacyUrl)
        setupPreferenceClick(caNotice, caNoticeUrl)
        setupPreferenceClick(adChoices, adChoicesUrl)
        setupPreferenceClick(accessibility, accessibilityUrl)
        setupNielsenClick()
        setupDoNotSellClick()
        setupInfo()
        setupTestUrlClick()
        setupFeedTier()
        setupPrivacy()
        setupPreferenceClick(contactInfo, contactInfoUrl)
        setupFeatureClick()
        setupOpenSourceLicense()
    }

    private fun setupPrivacy() {
        // The title comes from OneTrustComponent.getCookieSettingText.
        doNotSell?.title = OneTrustComponent.getCookieSettingText(requireContext())
        val userLocationModel =
            OTPublishersHeadlessSDK(requireContext()).lastDataDownloadedLocation
        // The country is compared case-insensitively. A null location or country gives false, so
        // no icon is set.
        if (userLocationModel?.country.equals("US", true)) {
            doNotSell?.icon = resources.getDrawable(R.drawable.privacyoptions)
        }
    }

    private fun setupInfo() {
        version?.summary = DeviceInfoUtils.versionName
        build?.summary = DeviceInfoUtils.versionCode
        // Returning false leaves the click unhandled, so the preference keeps its default
        // behaviour after the tap is counted.
        version?.setOnPreferenceClickListener {
            versionClicks = versionClicks.inc()
            toggleDebugPref()
            false
        }

        build?.setOnPreferenceClickListener {
            buildClicks = buildClicks.inc()
            toggleDebugPref()
            false
        }
    }

    // Flips the debug settings flag once both version and build were tapped more than four times.
    private fun toggleDebugPref() {
        // Example: five taps on version and five on build pass this check on the tenth tap. The
        // flag then flips from its stored value, which defaults to false.
        if (versionClicks > 4 && buildClicks > 4) {
            val sharedPreferences = AppModule.sharedPreferences
            val debugPref = getString(R.string.pref_key_enable_debug)
            if (!sharedPreferences.getBoolean(debugPref, false)) {
                sharedPreferences.edit()
                    .putBoolean(getString(R.string.pref_key_enable_debug), true).apply()
                Toast.makeText(context, "Debug settings enabled", Toast.LENGTH_LONG).show()
            } else {
                sharedPreferences.edit()
                    .putBoolean(getString(R.string.pref_key_enable_debug), false).apply()
                Toast.makeText(context, "Debug settings disabled", Toast.LENGTH_LONG).show()
            }
            // Resetting both counters means another five taps of each are needed to flip the flag
            // again.
            versionClicks = 0
            buildClicks = 0
        }
    }

    private fun setupFeedbackClick() {
        sendFeedback?.setOnPreferenceClickListener {
            // The address is read at click time, so a config reload takes effect without
            // rebuilding the screen.
            val feedbackEmail = AppModule.modelStore.appConfig.feedbackEmail
            ActivityStarter.startFeedbackEmailIntent(requireActivity(), feedbackEmail)
            true
        }
    }

    private fun setupShareAppClick() {
        shareApp?.setOnPreferenceClickListener {
            activity?.let { activity -> ActivityStarter.startShareAppEmailIntent(activity) }
            true
        }
    }

    /**
     * The about URL is converted on each click and opened with startBrowser, then a settings
     * webview page is tracked. With no attached activity nothing opens, but the click still counts
     * as handled.
     */
    private fun setupAboutClick() {
        about?.setOnPreferenceClickListener {
            activity?.let { activity ->
                val url = getInternallyRenderedUrl(aboutUrl)
                ActivityStarter.startBrowser(activity, Uri.parse(url))
                AppModule.eventTracker.trackPage(PageType.TAB, "settings", "webview")
            }
            true
        }
    }

    /**
     * Sets the preference's intent instead of a click listener, so the preference framework starts
     * SettingsActivity on click. If no activity is attached during setup, no intent is set.
     */
    private fun setupDebugClick() {
        launchDebug?.apply {
            activity?.let { activity ->
                val bundle = Bundle().apply {
                    putInt(
                        "settingType",
                        SettingType.DEBUG_SETTINGS.ordinal
                    )
                }
                intent = ActivityStarter.getNewActivityIntent(
                    activity, settingsClass, bundle
                )
            }
        }
    }

    /**
     * Shared handler for plain link preferences: it opens url and tracks a settings webview page.
     * The url is fixed when setupClicks runs, not at click time.
     */
    private fun setupPreferenceClick(preference: Preference?, url: String) {
        preference?.setOnPreferenceClickListener {
            activity?.let { activity ->
                ActivityStarter.startBrowser(activity, Uri.parse(url))
                AppModule.eventTracker.trackPage(PageType.TAB, "settings", "webview")
            }
            true
        }
    }

    private fun setupNielsenClick() {
        nielsen?.setOnPreferenceClickListener {
            // Starts NielsenActivity directly but tracks the same webview page as the link
            // preferences.
            startActivity(Intent(context, NielsenActivity::class.java))
            AppModule.eventTracker.trackPage(PageType.TAB, "settings", "webview")
            true
        }
    }

    private fun setupDoNotSellClick() {
        doNotSell?.setOnPreferenceClickListener {
            OneTrustComponent.showPreferenceCenter(requireActivity())
            true
        }
    }

    private fun setupFeedTier() {
        // Shows the current tier at setup; showTierDialog updates the summary after each change.
        feedTier?.summary = AppModule.modelStore.appConfig.currentTier.value
        feedTier?.setOnPreferenceClickListener {
            showTierDialog()
            true
        }
    }


    /**
     * Same pattern as setupDebugClick, but passes FEATURE_SETTINGS as the settingType.
     */
    private fun setupFeatureClick() {
        featureFlags?.apply {
            activity?.let { activity ->
                val bundle = Bundle().apply {
                    putInt(
                        "settingType",
                        SettingType.FEATURE_SETTINGS.ordinal
                    )
                }
                intent = ActivityStarter.getNewActivityIntent(
                    activity, settingsClass, bundle
                )
            }
        }
    }

    /**
     * Returns baseUrl unchanged unless UriHelper.shouldOpenInternally accepts it. In that case it
     * returns the parsed URI with UriHelper's extra parameters added.
     */
    private fun getInternallyRenderedUrl(baseUrl: String): String {
        val uri = Uri.parse(baseUrl)
        return if (UriHelper.shouldOpenInternally(uri)) {
            UriHelper.addChromlessStoryParameters(uri)
                .toString()
        } else {
            baseUrl
        }
    }

    /**
     * Hands the attached activity to ActivityStarter.setupOpenSourceLicence and reports the click
     * as handled.
     */
    private fun setupOpenSourceLicense() {
        openSourceLicense?.setOnPreferenceClickListener {
            activity?.let { activity ->
                ActivityStarter.setupOpenSourceLicence(activity)
            }
            true
        }
    }
}
