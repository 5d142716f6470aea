/*
 * Supplies the cast framework with its options. It points the media notification and the expanded
 * controller at ExpandedControlsActivity and takes the receiver application id from the app
 * config.
 */
package com.cylara.chromecast

import android.content.Context
import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.SessionProvider
import com.google.android.gms.cast.framework.media.CastMediaOptions
import com.google.android.gms.cast.framework.media.NotificationOptions
import com.cylara.activities.ExpandedControlsActivity
import com.cylara.injection.AppModule

class CastOptionsProvider : OptionsProvider {

    override fun getCastOptions(context: Context): CastOptions {

        // The same activity is used both as the notification's tap target and as the expanded
        // controller.
        val buttonActivityName = ExpandedControlsActivity::class.java.name

        val notificationOptions = NotificationOptions.Builder()
            .setTargetActivityClassName(buttonActivityName)
            .build()

        val mediaOptions = CastMediaOptions.Builder()
            .setNotificationOptions(notificationOptions)
            .setExpandedControllerActivityClassName(buttonActivityName)
            .build()

        // The receiver id is read from AppModule.modelStore.appConfig at the moment options are
        // requested, so that config must already be loaded.
        return CastOptions.Builder()
            .setReceiverApplicationId(AppModule.modelStore.appConfig.castApplicationId)
            .setCastMediaOptions(mediaOptions)
            .build()
    }

    /**
     * Returning null means no session providers beyond the default cast session.
     */
    override fun getAdditionalSessionProviders(context: Context): List<SessionProvider>? {
        return null
    }
}
