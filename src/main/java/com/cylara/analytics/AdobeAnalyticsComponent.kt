/*
 * Sets up the Adobe Mobile SDK once, when the object is built, and then sends actions, page states
 * and lifecycle calls to it. The constructor registers the extensions and starts asynchronous
 * lookups for the push token, advertising id and Experience Cloud id. trackAction and trackPage
 * add page data and common context data to the caller's map before sending, then post a debug
 * message on the event bus and log. marketingCloudId is shared state: the Identity callback sets
 * it, getCommonContextData reads it and AdobeReportErrorObserver clears it.
 */
package com.cylara.analytics

import android.app.Activity
import android.app.Application
import androidx.compose.runtime.internal.StabilityInferred
import com.adobe.marketing.mobile.Analytics
import com.adobe.marketing.mobile.Assurance
import com.adobe.marketing.mobile.Identity
import com.adobe.marketing.mobile.Lifecycle
import com.adobe.marketing.mobile.LoggingMode
import com.adobe.marketing.mobile.Media
import com.adobe.marketing.mobile.MobileCore
import com.adobe.marketing.mobile.Signal
import com.adobe.marketing.mobile.UserProfile
import com.google.firebase.messaging.FirebaseMessaging
import com.cylara.R
import com.cylara.injection.AppModule
import com.cylara.instrumentation.NBCLog
import com.cylara.rx.ReportErrorObserver
import com.cylara.utils.DebugHelper
import com.cylara.utils.DeviceInfoUtils
import com.urbanairship.UAirship
import de.greenrobot.event.EventBus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Responsible for configuring Adobe Analytics and making interactions with the Adobe SDK
 *
 * @param application An instance of [Application]
 * @property util an app utility component for fetching information to send through the analytics
 * @property eventBus an app event bus for sending messages to listeners
 */
@StabilityInferred(parameters = 0)
class AdobeAnalyticsComponent(
    application: Application,
    private val util: EventTrackerUtil,
    private val eventBus: EventBus
) {
    private var marketingCloudId: String? = null

    private val persistentContextData = mapOf(
        AdobeContextData.APP to "Example News",
        AdobeContextData.APP_VERSION to with(DeviceInfoUtils) {
            "$versionName.$versionCode"
        },
        AdobeContextData.PLATFORM to "Android",
        AdobeContextData.NETWORK to "Example News",
        AdobeContextData.LANGUAGE to (application.resources.configuration.locale?.toString() ?: "en_US")
    )

    init {
        // The application is handed to the SDK before it is configured, and debug logging is
        // raised only in debug mode.
        MobileCore.setApplication(application)
        if (AppModule.isDebugMode) {
            MobileCore.setLogLevel(LoggingMode.DEBUG)
        }
        MobileCore.configureWithAppID("YOUR_ADOBE_LAUNCH_APP_ID")

        MobileCore.registerExtensions(
            listOf(
                Identity.EXTENSION,
                Signal.EXTENSION,
                Lifecycle.EXTENSION,
                UserProfile.EXTENSION,
                Assurance.EXTENSION,
                Analytics.EXTENSION,
                Media.EXTENSION
            )
        ) {
            NBCLog.v("Analytics", "Adobe analytics extensions registered successfully")
        }

        /*
         * Fetch the Firebase Token for Adobe
         */
        FirebaseMessaging.getInstance().token.addOnSuccessListener { token ->
            MobileCore.setPushIdentifier(token)
        }

        // Set notification icon
        MobileCore.setSmallIconResourceID(R.drawable.notification_icon)

        // The advertising id lookup runs on Dispatchers.IO, off the caller's thread, and the
        // constructor does not wait for it.
        CoroutineScope(Dispatchers.IO).launch {
            MobileCore.setAdvertisingIdentifier(AppModule.adIdHelper.getPlayDeviceAdvertisingId())
        }

        // The id arrives asynchronously, so events tracked before then send a null OMNITURE_ID;
        // the id is also published to AnalyticsGlobalData.
        Identity.getExperienceCloudId { id ->
            marketingCloudId = id
            NBCLog.e("Analytics", "Retrieved Adobe id $id")
            AnalyticsGlobalData.setValue(AnalyticsGlobalDataKey.ADOBE_MARKETING_CLOUD_ID, marketingCloudId)
        }

        NBCLog.i("Analytics", "Adobe init")

        // Media tracking starts out reporting ExoPlayer, the same value as PlayerName.EXOPLAYER,
        // until updatePlayerName replaces it.
        MobileCore.updateConfiguration(mutableMapOf("media.playerName" to "ExoPlayer"))
    }

    /**
     * Rebuilt on every call so the time fields are current; at 14:37 Eastern, MINUTE is "14:37"
     * and HOUR is "14:00".
     */
    private fun getCommonContextData(): HashMap<String, String> {
        return util.convertContextDataMapping(
            hashMapOf<AdobeContextData, String?>().apply {
                putAll(persistentContextData)
                put(AdobeContextData.MINUTE, util.getCurrentEasternTime("HH:mm"))
                put(AdobeContextData.HOUR, util.getCurrentEasternTime("HH") + ":00")
                put(AdobeContextData.DAY, util.getCurrentEasternTime("EEEE"))
                put(AdobeContextData.DATE, util.getCurrentEasternTime("MM/dd/yyyy"))
                put(AdobeContextData.OMNITURE_ID, marketingCloudId)

                // Notification status and channel id are added only once Airship has taken off;
                // otherwise both keys are left out.
                if (UAirship.isFlying()) {
                    put(AdobeContextData.NOTIFICATION_STATUS,
                        UAirship.shared().pushManager.userNotificationsEnabled.toEnabledString())
                    put(AdobeContextData.CHANNEL_ID, UAirship.shared().channel.id)
                }
            }
        )
    }

    private fun Boolean.toEnabledString(): String = if (this) "enabled" else "disabled"

    /**
     * Method to abstract sending Adobe events.
     * It centralizes the implementation so it's easier to maintain
     *
     * @param action the action for the respective event
     */
    fun trackAction(action: AnalyticsAction, contextData: HashMap<String, String>) {
        // The caller's map is changed in place: page data overwrites its keys, then common data
        // overwrites both, so common values win on any shared key.
        contextData.putAll(util.getCurrentPageContextData())
        contextData.putAll(getCommonContextData())
        action.value.let {
            try {
                MobileCore.trackAction(it, contextData)
                eventBus.post(DebugHelper.MessageEvent("Adobe trackAction - $it"))
                NBCLog.i("Analytics", "Adobe trackAction $it")
            } catch (ex: Exception) {
                NBCLog.i("Analytics", "Adobe failed trackAction $it", ex)
            }
        }
    }

    /**
     * Method to abstract sending Adobe events.
     * It centralizes the implementation so it's easier to maintain
     *
     * @param currPage the page name to track
     */
    fun trackPage(currPage: String, contextData: HashMap<String, String>) {
        // Unlike trackAction, this merges no current page context data, only the common data.
        contextData.putAll(getCommonContextData())

        try {
            MobileCore.trackState(currPage, contextData)
            eventBus.post(DebugHelper.MessageEvent("Adobe trackPage - $currPage"))
            NBCLog.i("Analytics", "Adobe trackPage $currPage")
        } catch (ex: Exception) {
            NBCLog.i("Analytics", "Adobe failed trackPage $currPage", ex)
        }
    }

    /** The player names media tracking reports. */
    enum class PlayerName(val value: String) {
        EXOPLAYER("ExoPlayer"),
        CHROMECAST("Chromecast")
    }

    /** Media tracking reports the given player from now on. */
    fun updatePlayerName(playerName: PlayerName) {
        MobileCore.updateConfiguration(mutableMapOf("media.playerName" to playerName.value))
        NBCLog.i("Analytics", "Adobe player name ${playerName.value}")
    }

    fun pause() {
        MobileCore.lifecyclePause()
        eventBus.post(DebugHelper.MessageEvent("Adobe pause"))
        NBCLog.i("Analytics", "Adobe pause")
    }

    /**
     * Registers the activity's application again before starting a lifecycle session with no extra
     * context data.
     */
    fun resume(activity: Activity) {
        MobileCore.setApplication(activity.application)
        MobileCore.lifecycleStart(null)
        eventBus.post(DebugHelper.MessageEvent("Adobe resume ${activity::class.java.simpleName}"))
        NBCLog.i("Analytics", "Adobe resume")
    }

    inner class AdobeReportErrorObserver<T>(errorContext: String, action: (T) -> Unit)
        : ReportErrorObserver<T>(errorContext, action) {
        /**
         * After the base error handling, the cloud id is cleared both here and in the global data,
         * so later events send a null id; nothing here fetches it again.
         */
        override fun onError(e: Throwable) {
            super.onError(e)
            marketingCloudId = null
            AnalyticsGlobalData.setValue(AnalyticsGlobalDataKey.ADOBE_MARKETING_CLOUD_ID, null)
        }
    }
}
