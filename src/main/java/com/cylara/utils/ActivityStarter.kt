package com.cylara.utils

import android.app.Activity
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.analytics.AnalyticsAction
import com.cylara.injection.AppModule
import com.cylara.instrumentation.NBCLog

/**
 * Starts the app's screens and the system's (browser, mail, share sheet, notification settings)
 * with the intents their callers need.
 */
object ActivityStarter {
    private const val TAG = "ActivityStarter"

    /** Action of the intents that open the main screen with extras (push, widget, settings). */
    const val MAIN_ACTIVITY_ACTION = "com.cylara.MAIN_ACTIVITY_ACTION"

    fun getMainActivityIntent(context: Context, extras: Bundle?): Intent =
        Intent(context, MainActivity::class.java).apply {
            action = MAIN_ACTIVITY_ACTION
            extras?.let { putExtras(it) }
            // The extras reach a running main screen through onNewIntent rather than a second copy.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        }

    fun startMainActivity(context: Context, extras: Bundle?) {
        context.startActivity(getMainActivityIntent(context, extras))
    }

    /** From API 23 on a PendingIntent must say whether it is mutable; these never are. */
    fun getCompatPendingIntentFlags(flags: Int): Int =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) flags or PendingIntent.FLAG_IMMUTABLE else flags

    fun getNewActivityIntent(activity: Activity, cls: Class<*>, extras: Bundle): Intent =
        Intent(activity, cls).putExtras(extras)

    fun startBrowser(activity: Activity, uri: Uri) {
        start(activity, Intent(Intent.ACTION_VIEW, uri))
    }

    fun startFeedbackEmailIntent(activity: Activity, email: String?) {
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")).apply {
            email?.let { putExtra(Intent.EXTRA_EMAIL, arrayOf(it)) }
            putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.send_feedback) + " - " +
                    activity.getString(R.string.app_name) + " " + (DeviceInfoUtils.versionName ?: ""))
        }
        start(activity, intent)
    }

    fun startShareAppEmailIntent(activity: Activity) {
        val link = "https://play.google.com/store/apps/details?id=" + activity.packageName
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name))
            putExtra(Intent.EXTRA_TEXT, link)
        }
        start(activity, Intent.createChooser(intent, activity.getString(R.string.share_app)))
    }

    /** The licences of the libraries the app carries, in a dialog. */
    fun setupOpenSourceLicence(activity: Activity) {
        AlertDialog.Builder(activity)
            .setTitle(R.string.open_source_license)
            .setMessage(activity.getString(R.string.app_name) + " uses open-source libraries under the Apache License 2.0 and the MIT License.")
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    fun showSystemAppNotificationSettings(context: Context) {
        val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).apply {
            putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        start(context, intent)
    }

    /**
     * The share sheet for a title and a link; the share is tracked when an action is given, with
     * the item's Adobe data.
     */
    fun showSystemShareDialog(
        activityContext: Context,
        title: String?,
        entitlementURL: String?,
        action: AnalyticsAction?,
        adobeMap: Map<*, *>?,
    ) {
        val send = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, title)
            putExtra(Intent.EXTRA_TEXT, entitlementURL)
        }
        val chooser = Intent.createChooser(send, activityContext.getString(R.string.share_app))
        if (activityContext !is Activity) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        start(activityContext, chooser)
        if (action != null) {
            val map = adobeMap.orEmpty().entries
                .filter { it.key != null && it.value != null }
                .associate { it.key.toString() to it.value.toString() }
            AppModule.eventTracker.trackShareAction(action, "system", map)
        }
    }

    private fun start(context: Context, intent: Intent) {
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            NBCLog.w(TAG, "No activity for ${intent.action}", e)
        }
    }
}
