/*
 * Decides whether playback is going to an external screen and reports each result to an
 * ExternalDisplayCallback. setup stores the callback, then connects three event sources to this
 * object: the display listener, an HDMI-plug broadcast receiver and a desktop-mode broadcast
 * receiver. onStart and onStop only start and stop the display listener, while tearDown
 * unregisters both receivers and drops all three sources. Every event, and the public
 * checkForExternalDisplay, ends in the private checkForExternalDisplay, which combines the event's
 * own flag with polled checks of presentation displays, the HDMI switch file and the desktop-mode
 * configuration.
 */
package com.sky.core.player.sdk.addon.externalDisplay

import android.content.Context
import android.content.IntentFilter
import android.hardware.display.DisplayManager
import android.view.Display
import androidx.core.content.ContextCompat
import com.sky.core.player.addon.common.internal.util.NativeLogger
import com.sky.core.player.addon.common.playout.DisplayProperties
import com.sky.core.player.addon.common.util.CoreDelegates
import java.io.File
import java.io.FileNotFoundException
import java.util.NoSuchElementException
import java.util.Scanner
import kotlinx.coroutines.CompletableDeferred

class ExternalDisplayCheckImpl(
    private val context: Context,
    private var externalDisplayListener: ExternalDisplayListener?,
    private val initialised: CompletableDeferred<Unit?>,
    private val logger: NativeLogger
) : ExternalDisplayCheck,
    ExternalDisplayListener.OnDisplayChange,
    HDMIReceiver.OnHDMIConnected,
    SamsungDexListener {

    companion object {
        /**
         * Display category passed to DisplayManager.getDisplays to find a desktop-mode display
         * when no presentation display exists.
         */
        const val CATEGORY_DESKTOP = "com.samsung.android.hardware.display.category.DESKTOP"
    }

    /**
     * Filter used only by the HDMI receiver; each call to registerHdmiReceiver adds the plug
     * action to it.
     */
    private val intentFilter = IntentFilter()

    /**
     * Assigned first in setup, before any receiver or listener is registered, so events that reach
     * this object find it already set.
     */
    private var callback: ExternalDisplayCallback by CoreDelegates.notNullAfterCalling(::setup)

    private var hdmiReceiver: HDMIReceiver? = null

    private var dexReceiver: SamsungDexReceiver? = null

    /**
     * Order matters: the callback is stored before the sources that call back into this object are
     * connected.
     */
    override fun setup(callback: ExternalDisplayCallback) {
        this.callback = callback
        externalDisplayListener?.setup(this)
        registerHdmiReceiver()
        registerDexListener()
    }

    private fun registerHdmiReceiver() {
        hdmiReceiver = HDMIReceiver(initialised)
        hdmiReceiver?.setListener(this)
        intentFilter.addAction("android.intent.action.HDMI_PLUGGED")
        // Registered through Context without an export flag, unlike the desktop-mode receiver
        // below.
        context.registerReceiver(hdmiReceiver, intentFilter)
    }

    private fun registerDexListener() {
        dexReceiver = SamsungDexReceiver(initialised)
        dexReceiver?.setListener(this)

        val filter = IntentFilter().apply {
            addAction("android.app.action.ENTER_KNOX_DESKTOP_MODE")
            addAction("android.app.action.EXIT_KNOX_DESKTOP_MODE")
        }

        // Registered as exported so that the system's enter and exit broadcasts for desktop mode
        // are delivered.
        ContextCompat.registerReceiver(
            context,
            dexReceiver,
            filter,
            ContextCompat.RECEIVER_EXPORTED
        )
    }

    override fun onStart() {
        externalDisplayListener?.startListening()
    }

    override fun onStop() {
        externalDisplayListener?.stopListening()
    }

    /**
     * Unregisters before nulling the references, since unregisterReceiver needs the same instance
     * that was registered.
     */
    override fun tearDown() {
        unregisterHdmiReceiver()
        unregisterDexReceiver()
        hdmiReceiver = null
        dexReceiver = null
        externalDisplayListener = null
    }

    private fun unregisterDexReceiver() {
        // Throws IllegalArgumentException when the receiver was never registered, for example when
        // tearDown runs without setup; the error is logged and otherwise ignored.
        try {
            context.unregisterReceiver(dexReceiver)
        } catch (ex: IllegalArgumentException) {
            this.logger.error("Receiver not registered", ex)
        }
    }

    private fun unregisterHdmiReceiver() {
        try {
            context.unregisterReceiver(hdmiReceiver)
        } catch (ex: IllegalArgumentException) {
            this.logger.error("Receiver not registered", ex)
        }
    }

    /**
     * Logs every display, then re-evaluates with a false event flag, so only the polled checks
     * decide the result.
     */
    override fun checkForExternalDisplay() {
        logDisplayProperties()
        checkForExternalDisplay(false)
    }

    /**
     * Prefers the first presentation-category display and falls back to the first desktop-category
     * display; when neither exists it returns null, which is passed to the callback unchanged.
     */
    private fun getPresentationDisplayProperties(): DisplayProperties? {
        val displayManager = getDisplayManager(context)
        val secondaryDisplays = getSecondaryDisplays(displayManager)

        val primaryExternalDisplay =
            secondaryDisplays.firstOrNull() ?: getSamsungDexDisplay(displayManager)

        return primaryExternalDisplay?.let {
            val displayName = primaryExternalDisplay.name
            val displayState = stateDescription(primaryExternalDisplay.state)
            val flags = primaryExternalDisplay.flags
            DisplayProperties(displayName, displayState, flags).also {
                logger.debug("getPresentationDisplayProperties: $it")
            }
        }
    }

    /**
     * Maps Display state constants to labels; any value not listed is reported as UNKNOWN.
     */
    private fun stateDescription(displayState: Int) = when (displayState) {
        Display.STATE_DOZE -> "DOZE"
        Display.STATE_OFF -> "OFF"
        Display.STATE_ON -> "ON"
        Display.STATE_ON_SUSPEND -> "ON_SUSPEND"
        Display.STATE_UNKNOWN -> "UNKNOWN"
        Display.STATE_VR -> "VR"
        else -> "UNKNOWN"
    }

    private fun logDisplayProperties() {
        getDisplayManager(context).displays?.forEach { display ->
            logger.debug(
                "name: ${display.name}, state: ${display.state}, flags: ${display.flags}"
            )
        }
    }

    override fun onDisplayChange() {
        checkForExternalDisplay(false)
    }

    override fun onHDMI(connected: Boolean) {
        checkForExternalDisplay(connected)
    }

    /**
     * Reports connected when the event flag is true or any polled check succeeds; for example, an
     * HDMI event with connected=false still reports connected while a presentation display
     * remains. The checks run left to right and stop at the first true one, so the file and
     * reflection reads are skipped when an earlier check succeeds.
     */
    private fun checkForExternalDisplay(connected: Boolean) {
        if (connected || isCasting() || isHDMI() || isSamsungDex()) {
            callback.onExternalDisplayConnected(getPresentationDisplayProperties())
        } else {
            callback.onExternalDisplayDisconnected()
        }
    }

    /**
     * Treats any presentation-category display as casting, so this is true whenever
     * getPresentationDisplayProperties can find a presentation display.
     */
    private fun isCasting(): Boolean {
        return deviceHasMoreThanOneDisplay()
    }

    private fun deviceHasMoreThanOneDisplay() =
        getSecondaryDisplays(getDisplayManager(context)).isNotEmpty()

    private fun getDisplayManager(context: Context) =
        context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager

    private fun getSecondaryDisplays(displayManager: DisplayManager) =
        displayManager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION)

    private fun getSamsungDexDisplay(displayManager: DisplayManager) =
        displayManager.getDisplays((CATEGORY_DESKTOP)).getOrNull(0)

    private fun isHDMI(): Boolean {
        val hdmiSwitchStateDeprecated = File("/sys/class/switch/hdmi/state")
        val hdmiSwitchStateUpdated = File("/sys/devices/virtual/switch/hdmi/state")
        // Uses the newer path when it exists, otherwise the older one; if that file is missing,
        // FileNotFoundException makes the result false.
        val hdmiSwitchState =
            if (hdmiSwitchStateUpdated.exists()) hdmiSwitchStateUpdated else hdmiSwitchStateDeprecated
        return try {
            val scanner = Scanner(hdmiSwitchState)
            // The file holds an integer, and any value above zero counts as connected; an empty or
            // non-integer file makes the result false through NoSuchElementException.
            val state = scanner.nextInt()
            scanner.close()
            state > 0
        } catch (e: FileNotFoundException) {
            false
        } catch (e: NoSuchElementException) {
            false
        }
    }

    /**
     * Reads two platform-specific fields by reflection, a constant and the current configuration's
     * value, and returns true only when they are equal. Devices without these fields throw
     * NoSuchFieldException, so the result is false.
     */
    private fun isSamsungDex(): Boolean {
        return try {
            val servicesConfigurationClass =
                context.resources.configuration::class.java
            servicesConfigurationClass.getField("SEM_DESKTOP_MODE_ENABLED")
                .getInt(servicesConfigurationClass) == servicesConfigurationClass.getField("semDesktopModeEnabled")
                .getInt(context.resources.configuration)
        } catch (e: NoSuchFieldException) {
            false
        } catch (e: IllegalAccessException) {
            false
        } catch (e: IllegalArgumentException) {
            false
        }
    }

    /**
     * A true flag forces a connected report; false falls back to the polled checks.
     */
    override fun onSamsungDexEnabled(connected: Boolean) {
        checkForExternalDisplay(connected)
    }
}
