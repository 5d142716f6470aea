/*
 * Shows a TimePicker for a TimePreference. The picker is created as the dialog body and filled
 * from the preference's calendar hour and minute when bound. On confirmation its values are
 * written back and persisted as milliseconds if the change listener accepts them.
 */
package com.cylara.preferences

import android.content.Context
import android.view.View
import android.widget.TimePicker

import androidx.preference.PreferenceDialogFragmentCompat

import java.util.Calendar

class TimePreferenceDialogFragment : PreferenceDialogFragmentCompat() {

    private lateinit var timePicker : TimePicker

    override fun onCreateDialogView(context: Context): View {
        timePicker = TimePicker(context)
        return timePicker
    }

    override fun onBindDialogView(v: View) {
        super.onBindDialogView(v)

        val preference = this.preference as TimePreference

        timePicker.setCurrentHour(preference.calendar[Calendar.HOUR_OF_DAY])
        timePicker.setCurrentMinute(preference.calendar[Calendar.MINUTE])
    }

    override fun onDialogClosed(positiveResult: Boolean) {
        if (positiveResult) {
            val preference = this.preference as TimePreference

            // Only hour and minute change, so the date and seconds already in the calendar are
            // kept in the saved value.
            preference.calendar[Calendar.HOUR_OF_DAY] = timePicker.getCurrentHour()
            preference.calendar[Calendar.MINUTE] = timePicker.getCurrentMinute()
            if (preference.callChangeListener(preference.calendar.timeInMillis)) {
                preference.persistLong(preference.calendar.timeInMillis)
            }
        }
    }
}
