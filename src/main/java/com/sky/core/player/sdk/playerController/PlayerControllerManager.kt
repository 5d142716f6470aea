/*
 * Keeps a list of the player controllers that are currently active, each with its session item,
 * its start time from the injected clock and the caller's stack trace. becameActive adds an entry,
 * and once the count reaches the configured maxThreshold it logs the active set and calls the
 * configured listener. becameInactive removes entries again. If no threshold is configured,
 * entries are still recorded but nothing is logged or reported.
 */
package com.sky.core.player.sdk.playerController

import com.sky.core.player.sdk.cvLogger.CvLog
import com.sky.core.player.sdk.cvLogger.CvLogPriority
import com.sky.core.player.sdk.data.Configuration
import com.sky.core.player.sdk.data.SessionItem
import com.sky.core.player.sdk.time.Clock
import org.kodein.di.DI
import org.kodein.di.instance
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class PlayerControllerManager(kodein: DI) {

    data class Config(val maxThreshold: Int, val listener: Listener)

    interface Listener {
        fun onThresholdReached(activeControllers: List<Data>)
    }

    data class Data(
        val playerController: PlayerController,
        val sessionItem: SessionItem,
        val startedAt: Long,
        private val stacktrace: List<StackTraceElement>
    )

    companion object

    private val clock: Clock by kodein.instance()
    private val sdkConfig: Configuration by kodein.instance()
    /**
     * Read lazily from the SDK configuration on first use; if the manager config is null, both the
     * threshold and the listener stay null.
     */
    private val maxThreshold: Int? by lazy { sdkConfig.playerControllerManagerConfig?.maxThreshold }
    private val listener: Listener? by lazy { sdkConfig.playerControllerManagerConfig?.listener }
    /**
     * Adds and removes synchronize on this list itself.
     */
    private val activePlayerControllers: MutableList<Data> = mutableListOf()

    private fun formatDate(timestamp: Long): String {
        // A new formatter is built on every call because SimpleDateFormat is not thread-safe; it
        // gives UTC ISO-8601 with milliseconds, so 0 becomes "1970-01-01T00:00:00.000Z".
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
        sdf.timeZone = TimeZone.getTimeZone("UTC")

        return sdf.format(Date(timestamp))
    }

    private fun logOtherPlayerControllers(payload: Data): Data {
        // Compares with equals, whereas becameInactive removes by identity.
        val otherPlayerControllers = activePlayerControllers.filter { it.playerController != payload.playerController }
        // Only called after becameActive has checked that maxThreshold is non-null. A count equal
        // to the threshold is "met" at INFO, and a count above it is "exceeded" at ERROR; with a
        // threshold of 2, a third active controller gives size 3 > 2, so "exceeded".
        val (thresholdState, logPriority) = if (activePlayerControllers.size > maxThreshold!!){
            "exceeded" to CvLogPriority.ERROR
        } else{
            "met" to CvLogPriority.INFO
        }

        CvLog.println(logPriority, "PlayerControllerManager") {
            "Threshold of $maxThreshold active controller(s) $thresholdState by " +
                "#${payload.playerController.hashCode()} since ${formatDate(payload.startedAt)}"
        }
        if (otherPlayerControllers.isNotEmpty()) {
            var otherPlayerControllersMessage = "${otherPlayerControllers.size} other active controller(s):"
            otherPlayerControllers.forEach { data ->
                otherPlayerControllersMessage += "\n - #${data.playerController.hashCode()} since ${formatDate(data.startedAt)}"
            }
            CvLog.i("PlayerControllerManager") { otherPlayerControllersMessage }
        }

        return payload
    }

    internal fun becameActive(playerController: PlayerController, sessionItem: SessionItem) {
        val nowTimeStamp = clock.currentTimeMillis()
        // drop(1) removes the top frame, the getStackTrace call, so the trace starts at this
        // method.
        val stacktrace = (Thread.currentThread().stackTrace).drop(1)

        val data = Data(
            playerController,
            sessionItem,
            nowTimeStamp,
            stacktrace
        )

        val activeControllers = synchronized(activePlayerControllers) {
            activePlayerControllers.add(data)

            // The elvis return leaves the method when no threshold is set, after the entry has already
            // been added. With a threshold of 2, the second activation gives size 2 >= 2, so it logs
            // and notifies.
            if (activePlayerControllers.size >= (maxThreshold ?: return)) {
                logOtherPlayerControllers(data)
                activePlayerControllers.toList()
            } else {
                null
            }
        }
        // The listener receives a copy of the list taken under the lock.
        activeControllers?.let { listener?.onThresholdReached(it) }
    }

    internal fun becameInactive(playerController: PlayerController) {
        synchronized(activePlayerControllers) {
            // Removes every entry that holds this exact instance, so a controller that was added
            // twice is cleared completely.
            activePlayerControllers.removeAll { it.playerController === playerController }
        }
    }
}
