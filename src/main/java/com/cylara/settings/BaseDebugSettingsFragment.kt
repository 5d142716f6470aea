/*
 * Builds the shared debug settings screen. findPreferences inflates the dev preferences XML, looks
 * up each item by its key string, and fills in summaries from the privacy strings and the cast
 * connection state. setupClicks then wires the ETag reset and the channel ID copy actions.
 * Subclasses extend findPreferences and must call super first, so the XML is inflated before their
 * own lookups run. The subscribed tags summary is refreshed whenever a subscription change event
 * reaches onEventMainThread.
 */
package com.cylara.settings

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.preference.Preference
import com.cylara.R
import com.cylara.analytics.CCPAString
import com.cylara.analytics.PageType
import com.cylara.analytics.Privacy
import com.cylara.injection.AppModule
import com.cylara.push.NBCPushTagsPreference
import com.cylara.push.PushTagManager
import com.urbanairship.UAirship

/**
 * Common dev pref items and methods
 *
 */
internal open class BaseDebugSettingsFragment : SettingsFragment() {
  private var resetEtagsCache: Preference? = null
  private var uaTagsDebug: NBCPushTagsPreference? = null
  private var uaChannelId: Preference? = null
  private var isCastConnected: Preference? = null
  private var ccpaString: Preference? = null
  private var gpp: Preference? = null
  private var gppSid: Preference? = null

  override fun onResume() {
    super.onResume()
    AppModule.eventTracker.trackPage(PageType.TAB, "settings", "debug")
  }

  override fun findPreferences(rootKey: String?) {
    setPreferencesFromResource(R.xml.dev_preferences, rootKey)

    resetEtagsCache = findPreference(getString(R.string.pref_key_reset_etags))
    // Unlike the other lookups, this cast is non-nullable, so a missing key or a different
    // preference type throws here.
    uaTagsDebug = findPreference<Preference>(getString(R.string.pref_key_ua_subscribed_tags)) as NBCPushTagsPreference
    uaChannelId = findPreference(getString(R.string.pref_key_ua_channelid))
    ccpaString = findPreference(getString(R.string.pref_key_ccpa_string))
    gpp = findPreference(getString(R.string.pref_key_gpp))
    gppSid = findPreference(getString(R.string.pref_key_gpp_sid))

    setupPrivacyValues()
    setupCastConnected()
  }

  override fun setupClicks() {
    setupDevClicks()
  }

  private fun setupDevClicks() {
    // Returning true marks the click as handled.
    resetEtagsCache?.onPreferenceClickListener = Preference.OnPreferenceClickListener {
      AppModule.etagManager.clearEtags()
      Toast.makeText(activity, "ETags cache reset", Toast.LENGTH_SHORT).show()

      true
    }

    uaChannelId?.apply {
      // The summary shows the channel ID read at setup, while a click reads it again before
      // copying.
      summary = UAirship.shared().channel.id
      onPreferenceClickListener = Preference.OnPreferenceClickListener {
        val context = activity
        // The as? cast yields null when no activity is attached, so nothing is copied and no toast
        // appears.
        val clipboard = context?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
        clipboard?.apply {
          primaryClip = ClipData.newPlainText("UAChannelId", UAirship.shared().channel.id)
          Toast.makeText(activity, "Channel Id copied to clipboard", Toast.LENGTH_SHORT).show()
        }

        true
      }
    }
  }

  private fun setupPrivacyValues() {
    // Each summary falls back to a fixed message when its privacy value is null.
    ccpaString?.summary = CCPAString.value ?: "No OneTrust SDK data"
    gpp?.summary = Privacy.gpp ?: "No GPP string"
    gppSid?.summary = Privacy.gppSid ?: "No GPP SID"
  }

  private fun setupCastConnected() {
    isCastConnected = findPreference(getString(R.string.pref_key_cast_connected))
    isCastConnected?.summary = AppModule.castManager.isConnected.toString()
  }

  @Suppress("unused", "UNUSED_PARAMETER")
  fun onEventMainThread(event: PushTagManager.SubscriptionChangeEvent) {
    uaTagsDebug?.updateSummary()
  }
}
