/*
 * Reads feature values from ConfigManager and, for features listed in Features.loggedFeatures,
 * records each value under its Crashlytics key before returning it.
 */
@file:JvmName("CrashManagerKt")

package com.cylara.instrumentation

import com.cylara.featureflags.ConfigManager
import com.cylara.featureflags.Feature
import com.cylara.featureflags.FeatureJson
import com.cylara.features.Features
import com.cylara.injection.AppModule

fun ConfigManager.logAndGetFeatureValue(feature: Feature<*>): Any? {
    val result = this.getFeatureValue(feature)
    val crashKey = Features.loggedFeatures[feature.key]
    if (crashKey != null) {
        // Each branch picks the matching typed set overload, and FeatureJson values are recorded
        // as their string form. Values of any other type, including null, are returned without
        // being recorded.
        if (result is String) {
            AppModule.crashManager.set(crashKey, result)
        } else if (result is Boolean) {
            AppModule.crashManager.set(crashKey, result)
        } else if (result is Int) {
            AppModule.crashManager.set(crashKey, result)
        } else if (result is Long) {
            AppModule.crashManager.set(crashKey, result)
        } else if (result is Float) {
            AppModule.crashManager.set(crashKey, result)
        } else if (result is Double) {
            AppModule.crashManager.set(crashKey, result)
        } else if (result is FeatureJson<*>) {
            AppModule.crashManager.set(crashKey, result.toString())
        }
    }
    return result
}

fun ConfigManager.enabledAndLogAndValue(feature: Feature<*>, defaultResult: Any?): Any? {
    // When hasFeature is false, the value is neither read nor recorded, and defaultResult is
    // returned.
    return if (hasFeature(feature)) {
        this.logAndGetFeatureValue(feature)
    } else defaultResult
}
