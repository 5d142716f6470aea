/*
 * Keeps a notifications preference screen and the Urban Airship PushManager in step, and reports
 * each change to analytics. findPreferences must run before onResume: it binds the four lateinit
 * preferences that the listeners read, chains their enabled states and copies PushManager's
 * current values into them. onCreate offers a shortcut to the system app settings when
 * notifications are blocked at the OS level. onResume registers listeners that write edits back to
 * PushManager, and onPause unregisters the shared-preference listener.
 */
package com.cylara.settings

import android.app.AlertDialog
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.core.app.NotificationManagerCompat
import androidx.preference.CheckBoxPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.cylara.R
import com.cylara.analytics.AnalyticsEventTracker
import com.cylara.injection.AppModule
import com.cylara.preferences.TimePreference
import com.urbanairship.UAirship
import com.urbanairship.push.PushManager
import java.text.SimpleDateFormat
import java.util.Locale

class NotificationsSettingsHelper(private val fragment: PreferenceFragmentCompat) {

    /**
     * A new listener is built on each onResume; this field keeps the latest one so onPause
     * unregisters that same instance.
     */
    private var preferenceListener: SharedPreferences.OnSharedPreferenceChangeListener? = null
    private lateinit var pushManager: PushManager
    private lateinit var eventTracker: AnalyticsEventTracker

    private lateinit var notifications: CheckBoxPreference
    private lateinit var quietTime: CheckBoxPreference
    private lateinit var quietTimeStart: TimePreference
    private lateinit var quietTimeEnd: TimePreference


    init {
        eventTracker = AppModule.eventTracker
        this.pushManager = UAirship.shared().pushManager
    }

    fun findPreferences() {
        // These casts throw if a key has no preference on the screen or is bound to a different
        // preference type.
        notifications = fragment.findPreference(fragment.getString(R.string.pref_key_notifications)) as CheckBoxPreference
        quietTime = fragment.findPreference(fragment.getString(R.string.pref_key_quiet_time)) as CheckBoxPreference
        quietTimeStart = fragment.findPreference(fragment.getString(R.string.pref_key_quiet_time_start)) as TimePreference
        quietTimeEnd = fragment.findPreference(fragment.getString(R.string.pref_key_quiet_time_end)) as TimePreference

        // Each dependent is disabled while its parent checkbox is unchecked, so the start and end
        // times are editable only when both notifications and quiet time are on.
        quietTime.dependency = notifications.key
        quietTimeStart.dependency = quietTime.key
        quietTimeEnd.dependency = quietTime.key

        //load the current Airship settings into the preferences
        syncPushManagerPrefs()
    }

    fun onCreate(){
        //if notifications are not enabled via system settings, show dialog prompting user
        // to go to settings
        val activity = fragment.activity!!
        val notificationManagerCompat = NotificationManagerCompat.from(activity)
        if (!notificationManagerCompat.areNotificationsEnabled()) {

            val appSettingsPopup = AlertDialog.Builder(activity)

            appSettingsPopup.setMessage(fragment.resources.getString(R.string.notification_system_settings))

            appSettingsPopup.setNegativeButton(
                fragment.resources.getString(R.string.close)
            ) { dialog, _ -> dialog.cancel() }

            val intent = Intent()

            // Opens the system details page for the package named in the data URI, which is this
            // app.
            intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            intent.data = Uri.parse("package:"+fragment.context?.packageName)
            // A null result means no activity handles the intent, or there is no context; the
            // dialog then shows only the Close button.
            val isIntentSafe = fragment.context?.packageManager?.let { intent.resolveActivity(it) }
            if (isIntentSafe != null) {
                appSettingsPopup.setPositiveButton(
                    fragment.resources.getString(R.string.action_settings),
                    { _, _ ->
                        try {
                            fragment.startActivity(intent)
                            eventTracker.trackEventSystemNotifications()
                        } catch (e: Exception) {
                            // Tracking comes after startActivity, so a failed launch is reported
                            // here and not counted as a visit to system settings.
                            AppModule.crashManager.reportNonfatal(e, "onCreate:appSystemSettingsClick");
                        }
                    })
            }
            val dialog = appSettingsPopup.create()
            dialog.show()
        }
    }
    fun onResume(){
        //listen for preference changes so that pushmanager gets the most up to date prefs
        setPreferenceChangedListener()
    }

    fun onPause(){
        if(fragment.preferenceScreen != null)
            fragment.preferenceScreen.sharedPreferences.unregisterOnSharedPreferenceChangeListener(preferenceListener)
    }

    private fun syncPushManagerPrefs(){
        notifications.isChecked = pushManager.userNotificationsEnabled
        quietTime.isChecked = pushManager.isQuietTimeEnabled
        // The interval is read as a start and end Date and stored as epoch milliseconds; if
        // PushManager has no interval, the time preferences keep their existing values.
        pushManager.quietTimeInterval?.let { interval ->
            quietTimeStart.persistLong(
                interval[0].time
            )
            quietTimeEnd.persistLong(
                interval[1].time
            )
        }

    }

    private fun setPreferenceChangedListener(){
        // Handles only the two checkbox keys; the time preferences are handled by their own
        // listeners below. A missing value counts as true.
        preferenceListener = SharedPreferences.OnSharedPreferenceChangeListener { preferences: SharedPreferences, key: String?->
            //notifcations
            val notifKey = notifications.key
            //quiet time
            val quietTimeKey = quietTime.key
            when(key){
                notifKey -> {
                    val isChecked = preferences.getBoolean(key, true)
                    pushManager.userNotificationsEnabled = (isChecked)
                    doOnNotificationPrefChange(isChecked)
                }
                quietTimeKey -> {
                    val isChecked = preferences.getBoolean(key, true)
                    pushManager.isQuietTimeEnabled = (isChecked)
                    doOnQuietTimePrefChange(isChecked)
                }
            }
        }
        // Registration waits for a later turn of the main loop, so preference writes made before
        // then are not delivered; it is skipped if the screen is gone by that time.
        Handler(Looper.getMainLooper()).post {
            if (fragment.preferenceScreen!= null) {
                fragment.preferenceScreen
                    .sharedPreferences
                    .registerOnSharedPreferenceChangeListener(preferenceListener)
            }
        }
        // PushManager needs both ends at once, so the other end comes from PushManager's current
        // interval, or from the end preference if there is none. Returning true accepts the
        // change.
        quietTimeStart.onPreferenceChangeListener =
            Preference.OnPreferenceChangeListener { preference, newValue ->
                pushManager.setQuietTimeInterval(
                    quietTimeStart.calendar.time,
                    pushManager.quietTimeInterval?.getOrNull(1) ?: quietTimeEnd.calendar.time
                )
                doOnQuietTimeIntervalChange()
                true
            }
        quietTimeEnd.onPreferenceChangeListener =
            Preference.OnPreferenceChangeListener { preference, newValue ->
                pushManager.setQuietTimeInterval(
                    pushManager.quietTimeInterval?.getOrNull(0) ?: quietTimeStart.calendar.time,
                    quietTimeEnd.calendar.time
                )
                doOnQuietTimeIntervalChange()
                true
            }
    }

    private fun doOnNotificationPrefChange(isEnabled: Boolean){
        eventTracker.trackNotificationSettingsChanged(isEnabled)
    }
    private fun doOnQuietTimePrefChange(isEnabled: Boolean){
        eventTracker.trackQuietTimeEnabled(isEnabled,getQuietTimeStart(), getQuietTimeEnd())
    }

    /**
     * Reports the interval as formatted by the two getters below.
     */
    private fun doOnQuietTimeIntervalChange(){
        eventTracker.trackQuietTimeChanged(getQuietTimeStart(), getQuietTimeEnd())
    }

    private fun getQuietTimeStart(): String{
        // A 24-hour pattern with a fixed locale, so 10:05 PM gives "22:05" on any device.
        // PushManager's stored start is used before the preference's own time.
        val formatter = SimpleDateFormat("HH:mm", Locale.US)
        //get the notification manager time intervals if there are any
        return formatter.format(pushManager.quietTimeInterval?.getOrNull(0) ?: quietTimeStart.calendar.time)
    }

    private fun getQuietTimeEnd(): String{
        // Same format as the start time, and PushManager's stored end is used before the
        // preference's own time.
        val formatter = SimpleDateFormat("HH:mm", Locale.US)
        //get the notification manager time intervals if there are any
        return formatter.format(pushManager.quietTimeInterval?.getOrNull(1) ?: quietTimeEnd.calendar.time)
    }
}
