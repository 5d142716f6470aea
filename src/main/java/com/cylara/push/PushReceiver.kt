package com.cylara.push

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.Log

import com.cylara.analytics.ErrorType
import com.cylara.analytics.GenericError
import com.cylara.injection.AppModule
import com.cylara.instrumentation.NBCLog
import com.cylara.utils.ActivityStarter
import com.cylara.utils.AppVals
import com.urbanairship.AirshipReceiver
import com.urbanairship.push.PushMessage

/**
 * Logging here is intentionally unconditional, so the lint check is suppressed.
 */
@SuppressLint("LogConditional")
class PushReceiver : AirshipReceiver() {

    /*
        Called when the channel registration is updated.
     */
    override fun onChannelUpdated(context: Context, channelId: String) {
        Log.i("NEWS_PUSH", "Channel registration updated. Channel Id:$channelId.")
    }

    override fun onChannelCreated(context: Context, channelId: String) {
        Log.i("NEWS_PUSH", "Channel created. Channel Id:$channelId.")
    }

    /**
     * Registration failure is reported to analytics as well as logged.
     */
    override fun onChannelRegistrationFailed(context: Context) {
        NBCLog.i("NEWS_PUSH", "Channel registration failed.")
        val error = GenericError(ErrorType.PUSH_REGISTRATION_ERROR, "Channel registration failed.")
        AppModule.eventTracker.trackErrorEvent(error)
    }

    /*
        Push was received in the background or foreground.
     */
    override fun onPushReceived(context: Context, message: PushMessage, notificationPosted: Boolean) {
        // One or more running activities counts as the app being in the foreground.
        NBCLog.i("NEWS_PUSH", "Received push notification. Alert: " + message.alert + ". Posted in Foreground: " + (AppModule.application.runningActivities >= 1))

        // The second argument is true when no activity is running, so the push arrived in the
        // background.
        AppModule.eventTracker.trackNotificationReceived(message, AppModule.application.runningActivities < 1)
    }

    /*
        Only called when the notification is clicked.
    */

    override fun onNotificationOpened(context: Context, notificationInfo: NotificationInfo): Boolean {
        // id may stay null when the bundle has neither "link" nor "url".
        var id: String?
        var openExternal = false
        var fallback: String? = null

        val message = notificationInfo.message

        //Use the link when present, with the url as fallback
        if (message.pushBundle.getString("link")?.isNotEmpty() == true) {
            id = message.pushBundle.getString("link")
            fallback = message.pushBundle.getString("url")
        } else {
            id = message.pushBundle.getString("url")
            // "external" is honoured only on the url path; anything but "true", ignoring case, or
            // a missing value gives false.
            openExternal = java.lang.Boolean.valueOf(message.pushBundle.getString("external"))
        }

        val extras = Bundle()
        NBCLog.i("NEWS_PUSH","User clicked single item notification: $id $fallback")
        extras.putString("id", id)
        extras.putString("fallback", fallback)
        extras.putBoolean("external", openExternal)

        // The application context is passed because the receiver's context does not outlive this
        // call.
        ActivityStarter.startMainActivity(context.applicationContext, extras)
        AppModule.eventTracker.trackNotificationOpened(message)

        // Returning true marks the tap as handled.
        return true//Set to true because we handled the push
    }

    /*
        Receive call back when a notification button is pressed.

        Will return true or false, depending on if the push has been handled this way.
    */
    override fun onNotificationOpened(context: Context, notificationInfo: NotificationInfo, actionButtonInfo: ActionButtonInfo): Boolean {
        // Buttons are matched against ids from the default mappings; unmatched ones return false
        // so other handlers can act.
        val buttonId = actionButtonInfo.buttonId
        val message = notificationInfo.message
        NBCLog.i("NEWS_PUSH","User clicked notification button. Button ID: " + buttonId + " Alert: " + message.alert)

        val customMappings = AppVals.getDefaultUAMappings()
        val url = message.pushBundle.getString("url")

        AppModule.eventTracker.trackNotificationOpened(message, buttonId)

        when {
            TextUtils.equals(buttonId, customMappings["buttonId.settings"]) -> {
                showSettingsScreen(context)
                return true
            }
            TextUtils.equals(buttonId, customMappings["buttonId.share"]) -> {
                // The share text is the alert followed by the url, or the alert alone when the
                // bundle has no url.
                ActivityStarter.showSystemShareDialog(context, message.alert, if (url != null) message.alert + " " + url else message.alert, null, null)//Launch Share view
                return true
            }
        }

        //No action for this button, so it is not handled here
        return false
    }

    /*
        Opens to settings
    */
    private fun showSettingsScreen(context: Context){
        // Sized for the single flag that MainActivity reads to open settings.
        val bundle = Bundle(1)
        bundle.putBoolean("openToSettings", true)
        ActivityStarter.startMainActivity(context, bundle)
    }

    companion object
}
