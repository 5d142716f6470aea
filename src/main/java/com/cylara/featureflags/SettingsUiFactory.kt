/*
 * Shows feature settings screens by swapping fragments into a host container and adding them to
 * the back stack. The setting type picks the fragment, and the key is passed to the override
 * screen.
 */
package com.cylara.featureflags

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.cylara.featureflags.ui.FeatureOverrideSettingsFragment
import com.cylara.featureflags.ui.FeatureSettingsFragment
import com.cylara.featureflags.ui.SettingType

internal class SettingsUiFactory(
    private val settingsContainer: Int,
    private val fragmentActivity: FragmentActivity
) {
    /**
     * The key also names the back-stack entry and may be null.
     */
    fun launchSettings(settingsType: SettingType, key: String?) {
        fragmentActivity.supportFragmentManager.beginTransaction()
            .replace(settingsContainer, fragmentFactory(settingsType, key))
            .addToBackStack(key)
            .commit()
    }

    private fun fragmentFactory(fragmentType: SettingType, key: String?): Fragment =
        if (fragmentType == SettingType.FEATURE_SETTINGS) FeatureSettingsFragment() else
            FeatureOverrideSettingsFragment.newInstance(key)
}
