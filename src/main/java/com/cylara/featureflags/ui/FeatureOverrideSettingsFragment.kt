package com.cylara.featureflags.ui

import android.os.Bundle
import com.cylara.featureflags.ConfigManager
import com.cylara.featureflags.R

/**
 * One feature's screen: every flag source adds its rows for the feature named by the key
 * (the local override switch and editor, the remote value).
 */
class FeatureOverrideSettingsFragment : FeatureSettingsBaseFragment() {

    override fun findPreferences(rootKey: String?) {
        setPreferencesFromResource(R.xml.feature_override_preferences, rootKey)
        val key = arguments?.getString(ARG_KEY)
        val delegate = ConfigManager.featureManagerDelegate
        delegate.supportedFeatures.firstOrNull { it.key == key }?.let { feature ->
            delegate.initFeatureDebugView(requireContext(), preferenceScreen, feature)
        }
    }

    companion object {
        private const val ARG_KEY = "feature_key"

        fun newInstance(key: String?) = FeatureOverrideSettingsFragment().apply {
            arguments = Bundle().apply { putString(ARG_KEY, key) }
        }
    }
}
