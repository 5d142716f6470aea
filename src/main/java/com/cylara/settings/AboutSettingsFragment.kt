/*
 * Builds the about settings screen from an XML preference resource, with link rows that open a
 * browser and a Nielsen row that opens its own activity. The version and build rows show package
 * info and count taps toward a debug switch. findPreferences must fill the preference fields
 * before setupInfo or setupClicks runs, because both read them and version and build are lateinit.
 * Tap counters are shared between the two rows and reset after each toggle. The page is reported
 * to the event tracker on resume and on each link tap.
 */
package com.cylara.settings

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.content.pm.PackageInfoCompat
import androidx.preference.Preference

import com.cylara.analytics.NielsenActivity
import com.cylara.analytics.PageType
import com.cylara.injection.AppModule
import com.cylara.instrumentation.NBCLog
import com.cylara.model.structures.Config
import com.cylara.utils.ActivityStarter

/**
 * Settings screen with the legal and about links, Nielsen info and the
 * app's version and build numbers.
 */
class AboutSettingsFragment : com.cylara.settings.SettingsFragment() {
    private var privacy: Preference? = null
    private var doNotSell: Preference? = null
    private var legalCA: Preference? = null
    private var termsOfService: Preference? = null
    private var about: Preference? = null
    private var nielsen: Preference? = null
    private lateinit var version: Preference
    private lateinit var build: Preference
    /**
     * Taps since the last debug toggle, kept only on this fragment instance, so they start again
     * at zero when the fragment is recreated.
     */
    private var buildClicks: Int = 0
    private var versionClicks: Int = 0

    private val config = Config.shared

    /**
     * Each URL comes from Config when non-null, otherwise from a string resource; the lazy value
     * is read when setupClicks passes it along, so the URL is fixed at that point rather than at
     * tap time.
     */
    private val tosURL: String by lazy { config.tosUrl ?: getString(com.cylara.R.string.default_tos_url) }
    private val privacyUrl: String by lazy { config.privacyPolicyUrl ?: getString(com.cylara.R.string.default_privacy_url) }
    private val doNotSellUrl: String by lazy { config.doNotSellUrl ?: getString(com.cylara.R.string.default_do_not_sell_url) }
    private val legalCAUrl: String by lazy { config.legalCAUrl ?: getString(com.cylara.R.string.default_aviso_de_california_url) }
    private val aboutUrl: String by lazy { config.aboutUrl ?: getString(com.cylara.R.string.default_about_url) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val onCreateView = super.onCreateView(inflater, container, savedInstanceState);

        // Clears the padding of the list that holds the preferences.
        listView?.setPadding(0, 0, 0, 0);

        return onCreateView
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back from the browser or the Nielsen screen is tracked
        // again.
        AppModule.eventTracker.trackPage(PageType.TAB, "settings", "about");
    }

    override fun findPreferences(rootKey: String?) {
        setPreferencesFromResource(com.cylara.R.xml.about_preferences, rootKey)

        privacy = findPreference(getString(com.cylara.R.string.pref_key_privacy))
        doNotSell = findPreference(getString(com.cylara.R.string.pref_key_do_not_sell))
        legalCA = findPreference(getString(com.cylara.R.string.pref_key_legal_ca))
        termsOfService = findPreference(getString(com.cylara.R.string.pref_key_terms_of_service))
        about = findPreference(getString(com.cylara.R.string.pref_key_about))
        nielsen = findPreference(getString(com.cylara.R.string.pref_key_nielsen))
        version = findPreference(getString(com.cylara.R.string.pref_key_version))
        build = findPreference(getString(com.cylara.R.string.pref_key_build))

        // The do-not-sell row is removed from its parent group, or from the screen root, when
        // Config has no URL or an empty one; the field still holds the detached preference.
        if (config.doNotSellUrl.isNullOrEmpty()) doNotSell?.let {
            val group = it.parent ?: preferenceScreen
            group.removePreference(it)
        }
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        super.onCreatePreferences(savedInstanceState, rootKey)

        setupInfo()
    }

    override fun setupClicks() {
        setupPreferenceClick(termsOfService, tosURL)
        setupPreferenceClick(privacy, privacyUrl)
        setupPreferenceClick(doNotSell, doNotSellUrl)
        setupPreferenceClick(legalCA, legalCAUrl)
        setupPreferenceClick(about, aboutUrl)
        setupNielsenClick()
    }

    private fun setupInfo() {
        try {
            val packageManager = activity?.packageManager
            // Without an attached activity, packageInfo and the version code stay null.
            val packageInfo = if (activity != null && packageManager != null)
                packageManager.getPackageInfo(activity?.packageName, 0) else null
            val longVersionCode = if (packageInfo != null)
                PackageInfoCompat.getLongVersionCode(packageInfo) else null
            version.summary = packageInfo?.versionName
            build.summary = longVersionCode.toString()

        } catch (e: PackageManager.NameNotFoundException) {
            NBCLog.w("DEBUG", "", e)
        }

        version.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            ++versionClicks
            toggleDebugPref()
            // Returning false leaves the click unconsumed, so the preference's default click
            // handling still runs.
            return@OnPreferenceClickListener false
        }

        build.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            ++buildClicks
            toggleDebugPref()
            return@OnPreferenceClickListener false
        }
    }

    private fun toggleDebugPref() {
        // More than four taps on both version and build flip the debug settings
        if (versionClicks > 4 && buildClicks > 4) {
            val prefs = AppModule.sharedPreferences
            // A missing flag reads as false, so the first toggle enables debug settings.
            if (!prefs.getBoolean(getString(com.cylara.R.string.pref_key_enable_debug), false)) {
                prefs.edit().putBoolean(getString(com.cylara.R.string.pref_key_enable_debug), true).apply()
                Toast.makeText(context, "Debug settings enabled", Toast.LENGTH_LONG).show()
            } else {
                prefs.edit().putBoolean(getString(com.cylara.R.string.pref_key_enable_debug), false).apply()
                Toast.makeText(context, "Debug settings disabled", Toast.LENGTH_LONG).show()
            }
            // Both counters reset, so flipping back needs five more taps on each row.
            versionClicks = 0
            buildClicks = 0
        }
    }

    private fun setupPreferenceClick(preference: Preference?, url: String) {
        preference?.let {
            it.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                // With no attached activity nothing opens and nothing is tracked, yet the tap is
                // still reported as handled.
                activity?.let { act ->
                    ActivityStarter.startBrowser(act, Uri.parse(url))
                    AppModule.eventTracker.trackPage(PageType.TAB, "settings", "about", "webview")
                }
                // Returning true marks the click as consumed.
                return@OnPreferenceClickListener true
            }
        }
    }

    private fun setupNielsenClick() {
        nielsen?.let {
            it.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                // Opens the Nielsen screen inside the app instead of a browser, though it is
                // tracked with the same webview label.
                startActivity(Intent(context, NielsenActivity::class.java))
                AppModule.eventTracker.trackPage(PageType.TAB, "settings", "about", "webview")
                return@OnPreferenceClickListener true
            }
        }
    }

    /**
     * Adds nothing to the superclass behaviour.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
