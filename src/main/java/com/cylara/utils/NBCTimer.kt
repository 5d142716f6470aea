package com.cylara.utils

import android.os.Handler
import android.os.Looper
import com.cylara.injection.AppModule

/**
 * Runs action every interval ms on the main thread. The time of the last run is kept in the shared
 * preferences under prefKey, so the interval also holds across restarts.
 */
class NBCTimer(
    private val prefKey: String,
    private val interval: Long,
    private val action: () -> Unit
) {
    private val handler = Handler(Looper.getMainLooper())
    private var running = false
    private val tick = Runnable { fire() }

    /** Counts the current run as done now and schedules the next one an interval later. */
    fun start() {
        saveLastRun(System.currentTimeMillis())
        running = true
        schedule(interval)
    }

    /** Runs the action at once if it is due, else keeps (or resumes) the schedule. */
    fun update() {
        val elapsed = System.currentTimeMillis() - lastRun()
        running = true
        if (elapsed >= interval || elapsed < 0) {
            fire()
        } else {
            schedule(interval - elapsed)
        }
    }

    fun cancel() {
        running = false
        handler.removeCallbacks(tick)
    }

    private fun fire() {
        if (!running) return
        saveLastRun(System.currentTimeMillis())
        schedule(interval)
        action()
    }

    private fun schedule(delay: Long) {
        handler.removeCallbacks(tick)
        handler.postDelayed(tick, delay)
    }

    private fun lastRun(): Long = AppModule.sharedPreferences.getLong(prefKey, 0L)

    private fun saveLastRun(time: Long) {
        AppModule.sharedPreferences.edit().putLong(prefKey, time).apply()
    }
}
