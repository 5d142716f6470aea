/*
 * Adds zip code, location and test URL preferences to the base debug screen. A test URL entry is
 * trimmed and starts the main activity with it as the id extra and an internal_intent flag.
 * Returning false keeps the stored preference value unchanged.
 */
package com.cylara.settings

import android.os.Bundle
import androidx.preference.EditTextPreference
import androidx.preference.Preference
import com.cylara.R
import com.cylara.injection.AppModule
import com.cylara.utils.ActivityStarter

/**
 * Dev tools
 *
 */
internal class DebugSettingsFragment : BaseDebugSettingsFragment() {
  private var zipCode: Preference? = null
  private var geolocation: Preference? = null
  private var testUrl: EditTextPreference? = null

  override fun findPreferences(rootKey: String?) {
    // This must run first, because the base call inflates the XML that these lookups read.
    super.findPreferences(rootKey)

    zipCode = findPreference(getString(R.string.pref_key_zipcode))
    geolocation = findPreference(getString(R.string.pref_key_location))
    testUrl = findPreference(getString(R.string.pref_key_test_url))

    testUrl?.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, vanityUrl ->
      val fmtTestUrl = (vanityUrl as String).trim()

      val extras = Bundle()
      extras.putString("id", fmtTestUrl)
      extras.putBoolean("internal_intent", true)
      ActivityStarter.startMainActivity(AppModule.context.applicationContext, extras)

      false
    }
  }
}
