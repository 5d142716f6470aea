package com.cylara.featureflags

import android.app.Application
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.cylara.featureflags.ui.SettingType
import com.cylara.featureflags.utils.Logger

/**
 * ConfigManager provides access to the initialize config manger with [FeatureManagerDelegate]
 * Set up ConfigManager in your application level
 */

object ConfigManager {
    /**
     * Set only by init(); every public call first checks applicationContext, which init() sets
     * right after this, to avoid touching it uninitialized.
     */
    internal lateinit var featureManagerDelegate: FeatureManagerDelegate
    private var applicationContext: Application? = null
    /**
     * Copy of the flag passed to init(); outside code can read it but not change it.
     */
    internal var isDebug: Boolean = false
        private set

    /**
     * Kept after launchSettingsActivity so openOverrideSettings can reuse the same container and
     * activity.
     */
    private var settingsUiFactory: SettingsUiFactory? = null

    /**
     * Use for initialize config while start up application
     *
     * @param application Application
     * @param isDebug used config should work in debug mod or release
     * @param appVersion used release name of this application
     * @param remoteProviders used providers for remote config
     */
    fun init(
        application: Application,
        isDebug: Boolean,
        appVersion: String,
        vararg remoteProviders: RemoteConfigProvider
    ) {
        featureManagerDelegate =
            FeatureManagerDelegate(application, isDebug, appVersion, *remoteProviders)
        this.applicationContext = application
        this.isDebug = isDebug
    }

    /**
     * Use for getting value of feature
     *
     * @param feature
     */
    fun getFeatureValue(feature: Feature<*>): Any? {
        // Before init() this returns the feature's fallback state instead of asking any provider.
        this.applicationContext?.let {
            return featureManagerDelegate.getFeatureValue(feature)
        }

        Logger.d("FeatureFlagLibrary" ,"ConfigManager not initialized")
        return feature.fallbackState
    }

    /**
     * Use for checking whether a feature is available
     *
     * @param feature
     */
    fun hasFeature(feature: Feature<*>): Boolean {
        this.applicationContext?.let {
            return featureManagerDelegate.hasFeature(feature)
        }

        Logger.w("FeatureFlagLibrary" ,"ConfigManager not initialized")
        // Before init() every feature reports as absent.
        return false
    }

    /**
     * Use for setting supported features
     *
     * @param list
     */
    fun setSupportedFeatures(list: List<Feature<*>>) {
        this.applicationContext?.let {
            // Dropped with only a warning before init(); callers must set this after
            // initialization.
            featureManagerDelegate.supportedFeatures = list
            return
        }

        Logger.w("FeatureFlagLibrary" ,"ConfigManager not initialized")
    }

    /**
     * Use for setting values of known types for custom data
     *
     * @param value custom data passed on to the LaunchDarkly feature manager, if one is present
     */
    fun updateCustomData(value: Map<*, *>) {
        this.applicationContext?.let {
            featureManagerDelegate.updateCustomData(value)
            return
        }

        Logger.w("FeatureFlagLibrary" ,"ConfigManager not initialized")
    }

    /**
     * Use for launching settings activity
     *
     * @param fragmentActivity Fragment activity
     * @param container Container id for settings content
     */
    fun launchSettingsActivity(fragmentActivity: FragmentActivity, container: Int) {
        this.applicationContext?.let {
            // Replaces any earlier factory, so later override screens go to this activity.
            val factory = SettingsUiFactory(container, fragmentActivity)
            settingsUiFactory = factory
            fragmentActivity.lifecycle.addObserver(object : LifecycleEventObserver {
                override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        source.lifecycle.removeObserver(this)
                        if (settingsUiFactory === factory) settingsUiFactory = null
                    }
                }
            })
            settingsUiFactory?.launchSettings(SettingType.FEATURE_SETTINGS, null)
            return
        }

        Logger.w("FeatureFlagLibrary" ,"ConfigManager not initialized")
    }

    /**
     * Use for launching feature override settings UI frame for selected key
     * @param key Override Key UI feature
     */
    internal fun openOverrideSettings(key: String) {
        // Does nothing unless the settings activity was launched first.
        settingsUiFactory?.launchSettings(SettingType.FEATURE_OVERRIDE_SETTINGS, key)
    }



    enum class CustomData {
        ZIP_CODE
    }
}
