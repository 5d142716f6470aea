/*
 * Contract every flag source meets: whether it knows a feature, its value, and its debug
 * preference rows.
 */
package com.cylara.featureflags

import android.content.Context
import androidx.preference.PreferenceGroup

interface FeatureManager {
    fun <T : Any> getFeatureValue(feature: Feature<T>): T?

    fun <T : Any> hasFeature(feature: Feature<T>): Boolean

    fun <T : Any> initFeatureDebugView(context: Context, preferenceGroup: PreferenceGroup, feature: Feature<T>)
}
