/*
 * Stores a time of day as epoch milliseconds in a dialog preference, keeping a Calendar that the
 * dialog fragment reads and writes. The value is saved as a long through persistLong, and the
 * summary shows the calendar's time in the device's time format.
 */
package com.cylara.preferences

import android.content.Context
import android.content.res.TypedArray
import android.text.format.DateFormat
import android.util.AttributeSet

import androidx.preference.DialogPreference

import com.cylara.R

import java.util.Calendar
import java.util.GregorianCalendar

/** Displays a time picker in a dialog  */
class TimePreference(ctxt: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    DialogPreference(ctxt, attrs, defStyle) {

    /**
     * Holds a full date and time; the dialog edits only hour and minute, and the rest comes from
     * the loaded value.
     */
    var calendar: Calendar = GregorianCalendar()
        private set

    init {


        positiveButtonText = getContext().getString(R.string.set)
        negativeButtonText = getContext().getString(R.string.cancel)

    }

    // Needed for inflation from preference XML
    constructor(ctxt: Context, attrs: AttributeSet?) : this(ctxt, attrs, 0)

    /**
     * The XML default is read as a string and later parsed as milliseconds in onSetInitialValue.
     */
    override fun onGetDefaultValue(a: TypedArray, index: Int): Any? {
        return a.getString(index)
    }

    /**
     * Four cases: restoring with no default reads the persisted long, falling back to now;
     * restoring with a default reads a persisted string and parses it; otherwise the default
     * string is parsed, or now is used when there is none. A non-numeric string makes toLong
     * throw.
     */
    override fun onSetInitialValue(restoreValue: Boolean, defaultValue: Any?) {
        if (restoreValue) {
            if (defaultValue == null) {
                calendar.timeInMillis = getPersistedLong(System.currentTimeMillis())
            } else {
                calendar.timeInMillis = getPersistedString(defaultValue as String).toLong()
            }
        } else {
            if (defaultValue == null) {
                calendar.timeInMillis = System.currentTimeMillis()
            } else {
                calendar.timeInMillis = (defaultValue as String).toLong()
            }
        }

        summary = getFormattedTime()
    }

    override fun getSummary(): CharSequence {
        return getFormattedTime()
    }


    private fun getFormattedTime(): String {
        return DateFormat.getTimeFormat(context).format(calendar.getTime())
    }

    /**
     * Public so the dialog fragment can save; calendar and summary are updated first so the
     * displayed time matches what is written.
     */
    public override fun persistLong(value: Long): Boolean {
        calendar.timeInMillis = value
        summary = getFormattedTime()
        return super.persistLong(value)
    }
}
