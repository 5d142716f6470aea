/*
 * Reads feature flags from LaunchDarkly and shows them in the debug settings. One LDClient is
 * created with the object, starting from an anonymous context that carries the app version.
 * updateCustomData re-identifies that client with extra attributes, so later lookups are evaluated
 * for the new context. hasFeature, getFeatureValue and initFeatureDebugView all read the same
 * client.
 */
package com.cylara.featureflags.remoteFeatureManager

import android.app.Application
import android.content.Context
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceGroup
import com.cylara.featureflags.Feature
import com.cylara.featureflags.FeatureJson
import com.cylara.featureflags.FeatureManager
import com.cylara.featureflags.R
import com.cylara.featureflags.utils.Logger
import com.launchdarkly.sdk.LDContext
import com.launchdarkly.sdk.android.LDClient
import com.launchdarkly.sdk.android.LDConfig

/**
 * Flag values served by LaunchDarkly for an anonymous user of this app version; custom data
 * (e.g. the ZIP code) becomes attributes of that user.
 */
class LaunchDarklyFeatureManager(
    application: Application,
    apiKey: String,
    appVersion: String
) : FeatureManager {

    /**
     * A wait of 0 seconds means init does not block for the first flag fetch. Until flags arrive,
     * the variation calls fall back to each feature's fallbackState.
     */
    private val client: LDClient = LDClient.init(
        application,
        LDConfig.Builder().mobileKey(apiKey).build(),
        LDContext.builder(ANONYMOUS_KEY).anonymous(true).set(APP_VERSION, appVersion).build(),
        0
    )

    /** Each entry becomes an attribute (named after the key, e.g. ZIP_CODE) of the evaluated user. */
    fun updateCustomData(value: Map<*, *>) {
        // The builder starts from the current context, so the anonymous key, appVersion and
        // earlier attributes stay, and each key here adds to them or overwrites them.
        val builder = LDContext.builderFromContext(client.context)
        value.forEach { (key, data) -> builder.set(key.toString(), data?.toString()) }
        client.identify(builder.build())
        Logger.d("FeatureFlagLibrary", "LaunchDarkly custom data: $value")
    }

    /**
     * True only for keys the client holds at the moment of the call, so an unfetched or unknown
     * flag reports false.
     */
    override fun <T : Any> hasFeature(feature: Feature<T>): Boolean = client.allFlags().containsKey(feature.key)

    @Suppress("UNCHECKED_CAST")
    override fun <T : Any> getFeatureValue(feature: Feature<T>): T? {
        // The runtime type of the fallback picks the typed variation. For example, a fallback of 5
        // (Int) calls intVariation(key, 5), and the result has the fallback's type, which keeps
        // the cast sound. A JSON flag is read as a string whose default is the fallback's text,
        // then wrapped with the same deserializeType.
        return when (val fallback = feature.fallbackState) {
            is Boolean -> client.boolVariation(feature.key, fallback) as T
            is Int -> client.intVariation(feature.key, fallback) as T
            is Double -> client.doubleVariation(feature.key, fallback) as T
            is String -> client.stringVariation(feature.key, fallback) as T
            is FeatureJson<*> ->
                FeatureJson(fallback.deserializeType, client.stringVariation(feature.key, fallback.toString())) as T
            else -> throw UnsupportedOperationException("Unsupported data type")
        }
    }

    override fun <T : Any> initFeatureDebugView(context: Context, preferenceGroup: PreferenceGroup, feature: Feature<T>) {
        val category = PreferenceCategory(context).also { preferenceGroup.addPreference(it) }
        category.title = context.getString(R.string.launch_darkly)
        Preference(context).also { category.addPreference(it) }.apply {
            title = context.getString(R.string.source)
            // The row shows the served value when the client has the key, otherwise the "no server
            // value" text.
            summary = if (hasFeature(feature)) getFeatureValue(feature).toString() else context.getString(R.string.no_server_value)
        }
    }

    /**
     * ANONYMOUS_KEY is the context key the client starts with; APP_VERSION is the attribute name
     * that carries the version.
     */
    private companion object {
        const val ANONYMOUS_KEY = "anonymous"
        const val APP_VERSION = "appVersion"
    }
}
