/*
 * Combines several FeatureManager providers behind one FeatureManager. In debug builds a
 * RuntimeFeatureManager comes first, followed by one remote manager for each remote provider with
 * a non-blank API key. Lookups ask the providers in that order. The debug view gives each provider
 * a place under a shared category for the feature.
 */
package com.cylara.featureflags

import android.app.Application
import android.content.Context
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceGroup
import com.cylara.featureflags.remoteFeatureManager.LaunchDarklyFeatureManager
import com.cylara.featureflags.utils.Logger

/**
 * FeatureManagerDelegate used for getting config state and enable/disable configs.
 * For using runtime feature manager class also created runtime FeatureManager to provider list.
 * For remote configs use RemoteFeatureManager and factory for create the FeatureManager.
 * After that adds in provider list.
 */
internal class FeatureManagerDelegate(
    private val application: Application,
    private val isDebug: Boolean,
    appVersion: String,
    vararg remoteConfigProviders: RemoteConfigProvider) : FeatureManager {

    private val remoteConfigProviders = remoteConfigProviders
    lateinit var supportedFeatures: List<Feature<*>>
    private val remoteFeatureManager = RemoteFeatureManager(application, appVersion)
    /**
     * Order matters here. Because getFeatureValue takes the first provider that has the feature,
     * the debug RuntimeFeatureManager's values win over remote values.
     */
    private val providers: List<FeatureManager> = mutableListOf<FeatureManager>().apply {
        if (isDebug) {
            add(RuntimeFeatureManager(application))

        }

        // Providers with a blank apiKey get no manager, so they never reach
        // RemoteFeatureManager.factory. With no debug flag and no keyed providers, the list is
        // empty.
        val providers = remoteConfigProviders.filter { it.apiKey.isNotBlank() }

        providers.forEach { remoteConfigProvider ->
            add(remoteFeatureManager.factory(remoteConfigProvider))
        }
    }

    /**
     * Only the first LaunchDarklyFeatureManager in the list receives the data. If there is none,
     * this does nothing.
     */
    internal fun updateCustomData(value: Map<*, *>) {
        (providers.filterIsInstance<LaunchDarklyFeatureManager>().firstOrNull())?.updateCustomData(value)
    }

    override fun <T : Any> hasFeature(feature: Feature<T>): Boolean {
        if (providers.isEmpty()) {
            return false
        }
        providers.forEach {provider ->
            if (provider.hasFeature(feature)) {
                return true
            }
        }

        return false
    }

    /**
     * Suppose a debug build where the runtime manager has the feature: its value is returned. If
     * no provider has the feature, or the chosen provider returns null, the result is
     * feature.fallbackState.
     */
    override fun <T : Any> getFeatureValue(feature: Feature<T>): T? {
        return providers.firstOrNull { it.hasFeature(feature) }?.getFeatureValue(feature)
            ?: feature.fallbackState

    }

    override fun <T : Any> initFeatureDebugView(
        context: Context,
        preferenceGroup: PreferenceGroup,
        feature: Feature<T>
    ) {
        // One category titled with the feature is added to the group. Each provider then adds its
        // own view into it, in provider order.
        PreferenceCategory(context).also {
            it.title = feature.title
            preferenceGroup.addPreference(it)


            providers.forEach { provider ->
                Logger.d("FeatureFlagLibrary","provider: $provider")

                provider.initFeatureDebugView(context, it, feature)
            }
        }
    }



}
