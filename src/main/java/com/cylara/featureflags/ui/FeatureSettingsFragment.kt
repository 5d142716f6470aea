/*
 * Lists every supported feature with its current value in a category that is rebuilt on each
 * resume, and opens the override settings for a feature when its row is clicked. Features and
 * values come from ConfigManager.featureManagerDelegate. The category is found by a
 * string-resource key in the XML that findPreferences loads.
 */
package com.cylara.featureflags.ui

import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import com.cylara.featureflags.ConfigManager
import com.cylara.featureflags.R
import com.cylara.featureflags.utils.Logger

open class FeatureSettingsFragment : FeatureSettingsBaseFragment() {

    override fun onResume() {
        super.onResume()
        // The list is rebuilt here rather than once at creation, so values changed in the override
        // screen appear on return.
        updateFeatureSettingsUI()
    }

    override fun findPreferences(rootKey: String?) {
        setPreferencesFromResource(R.xml.feature_preferences, rootKey)
    }

    private fun updateFeatureSettingsUI() {

        val featuresCategory = preferenceScreen.findPreference<PreferenceCategory>(
            getString(R.string.pref_key_features_category)
        )

        // Clearing the category first keeps repeated resumes from duplicating rows; if the
        // category is not found, nothing is shown.
        featuresCategory?.let { group ->
            group.removeAll()
            val featureManagerDelegate = ConfigManager.featureManagerDelegate
            featureManagerDelegate.supportedFeatures.forEach { feature ->
                val preference = Preference(group.context)
                preference.title = feature.title
                preference.key = feature.key
                Logger.d("FeatureFlagLibrary","feature.title :${featureManagerDelegate.getFeatureValue(feature)}")
                preference.summary = featureManagerDelegate.getFeatureValue(feature).toString()
                group.addPreference(preference)

                preference.setOnPreferenceClickListener {
                    // The click passes the feature key; returning true marks the click as handled.
                    ConfigManager.openOverrideSettings(feature.key)
                    true
                }
            }
        }
    }
}
