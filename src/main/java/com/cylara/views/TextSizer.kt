/*
 * Keeps the saved text-size percentage on a step of 10 and passes it on to registered listeners.
 * When the object is created, any stored value that is not a multiple of 10 is rounded and written
 * back, and then the current value is posted. Listeners are held weakly, so they drop out once
 * nothing else references them.
 */
package com.cylara.views

import android.content.SharedPreferences
import android.content.res.Resources

import com.cylara.R
import com.cylara.instrumentation.NBCLog

import java.util.Collections
import java.util.WeakHashMap

import kotlin.math.roundToLong

class TextSizer(
    private val prefs: SharedPreferences,
    resources: Resources,
) {
    interface Listener {
        fun sizeChanged(percent: Int)
    }

    @Suppress("LeakingThis")
    private val resizerSets: MutableSet<Listener> = Collections.newSetFromMap(WeakHashMap(100))

    private val prefKeyTitle: String = resources.getString(R.string.pref_key_text_size_tile)

    fun dumpSets() {
        val count = resizerSets.size

        if (count > 0) NBCLog.e("TextSizer", "Still listening: $count")
    }

    init {
        // Round a stored size that is not a multiple of 10
        if (textSize % 10 != 0) {
            val div = textSize / 10.0
            // For example, 115 gives 11.5, which rounds to 12, so 120 is stored.
            val rounded = div.roundToLong() * 10
            // store the rounded multiple
            prefs.edit().putInt(prefKeyTitle, rounded.toInt()).apply()
        }
        // apply() changes the in-memory preferences right away, so textSize already returns the
        // rounded value. At this point the listener set is still empty.
        post(textSize)
    }

    private fun post(percent: Int) {
        for (listener in resizerSets) {
            listener?.sizeChanged(percent)
        }
    }

    private val textSize: Int
        get() = prefs.getInt(prefKeyTitle, 100)
}
