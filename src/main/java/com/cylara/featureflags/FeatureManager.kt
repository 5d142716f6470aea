/*
 * Contract every flag source meets: whether it knows a feature, its value, and its debug
 * preference rows.
 */
package com.cylara.featureflags

import android.content.Context
import androidx.preference.PreferenceGroup

interface FeatureManager {
    fun <T> getFeatureValue(feature: Feature<T>): T

    fun hasFeature(feature: Feature<*>): Boolean

    fun initFeatureDebugView(context: Context, preferenceGroup: PreferenceGroup, feature: Feature<*>)
}
