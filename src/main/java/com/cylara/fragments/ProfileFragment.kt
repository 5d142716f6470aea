/*
 * Settings tab screen that binds two preferences by their string-resource keys, adjusts the list
 * view's padding for the status bar, and reports page views and a notification-settings event to
 * the analytics tracker. findPreferences must run before either lateinit field is read.
 */
package com.cylara.fragments

import android.os.Bundle
import android.view.View
import androidx.preference.Preference
import androidx.preference.SwitchPreference
import com.cylara.R
import com.cylara.analytics.AnalyticsEventTracker
import com.cylara.analytics.PageType
import com.cylara.injection.AppModule
import com.cylara.settings.GeneralSettingsFragment
import com.cylara.utils.ActivityStarter
import com.cylara.utils.applyStatusBarInsetPadding

class ProfileFragment : GeneralSettingsFragment() {
    private val eventTracker: AnalyticsEventTracker = AppModule.eventTracker
    private lateinit var videoPreview: SwitchPreference
    private lateinit var notifications: Preference

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.isFocusableInTouchMode = true
        listView?.apply {
            // Clears any existing padding before the status-bar inset padding is applied.
            setPadding(0, 0, 0, 0)
            applyStatusBarInsetPadding()
            scrollToPosition(0)
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back to this tab reports the page again.
        eventTracker.trackPage(PageType.TAB, "settings")
        eventTracker.trackChartbeat(
            mapOf(
                "url" to "nbcnews://tab/me",
                "headline" to  "nbcnews:mobile:tab:settings"
            ),
            context
        )
    }

    override fun findPreferences(rootKey: String?) {
        super.findPreferences(rootKey)
        // The !! throws if the preference XML has no preference with this key.
        videoPreview = findPreference(getString(R.string.pref_key_video_preview))!!
        // Returning true accepts every change, so the switch keeps its new value.
        videoPreview.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, _ ->
            true
        }

        notifications = findPreference(getString(R.string.pref_key_notifications))!!
        notifications.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            ActivityStarter.showSystemAppNotificationSettings(AppModule.context)
            eventTracker.trackEventSystemNotifications()
            // Returning false marks the click as not handled by this listener.
            false
        }
    }
}
