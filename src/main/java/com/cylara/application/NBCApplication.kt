package com.cylara.application

import android.app.Activity
import android.app.Application
import android.content.IntentFilter
import android.os.Bundle
import androidx.core.content.ContextCompat
import com.cylara.analytics.DeclaredAgeRangeService
import com.cylara.analytics.OneTrustComponent
import com.cylara.features.FeatureFlagTierManager
import com.cylara.injection.AppModule
import com.cylara.instrumentation.NBCLog
import com.cylara.push.NBCAutopilot
import com.ixdenor.analytics.mobile.nbx.MoatAnalytics
import com.urbanairship.UAirship

/**
 * The app's process start: hands itself to [AppModule] before anything reads it, then starts
 * the services that have no other caller (analytics, ad viewability, feature flags, cast,
 * consent, push) and asks for the config, which every page load waits on.
 */
class NBCApplication : Application() {

    /** This build is the Play store flavour; the Amazon flavour is another build. */
    val isAmazonFlavor: Boolean = false

    /** Activities now started (between onStart and onStop): 0 means the app is in the background. */
    var runningActivities: Int = 0
        private set

    override fun onCreate() {
        super.onCreate()
        AppModule.application = this

        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityStarted(activity: Activity) { runningActivities++ }
            override fun onActivityStopped(activity: Activity) { runningActivities-- }
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })

        AppModule.eventTracker.initialize()
        MoatAnalytics.getInstance().start(this)
        FeatureFlagTierManager.initForCurrentTier(this)
        AppModule.apiManager.loadConfig()
        AppModule.castManager.initCastContext(this)

        DeclaredAgeRangeService.initialize(this)
        OneTrustComponent.initialize()
        ContextCompat.registerReceiver(this, OneTrustComponent.ccpaBroadcastReceiver,
                IntentFilter(OneTrustComponent.CCPA_GROUP_ID), ContextCompat.RECEIVER_NOT_EXPORTED)

        UAirship.takeOff(this, NBCAutopilot())
        AppModule.eventTracker.trackAppLaunchEvent()
        NBCLog.i("APP", "Application started")
    }
}
