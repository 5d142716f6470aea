/*
 * Shows one settings screen, picked by the int extra "settingType" read as a SettingType ordinal:
 * feature settings are handed to ConfigManager, and the other types place a fragment in
 * settings_content.
 */
package com.cylara.activities

import android.content.pm.ActivityInfo
import android.os.Bundle

import com.cylara.R
import com.cylara.databinding.ActivitySettingsBinding
import com.cylara.featureflags.ConfigManager
import com.cylara.settings.DebugSettingsFragment
import com.cylara.settings.GeneralSettingsFragment
import com.cylara.settings.SettingType

class SettingsActivity : BaseActivity() {
    private lateinit var binding: ActivitySettingsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if(!resources.getBoolean(R.bool.isLargeLayout)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        // With no extras the default is GENERAL_SETTINGS, but if extras exist without this key
        // getInt yields 0, the first SettingType constant; the value must be a valid ordinal.
        val type = SettingType.values()[intent.extras?.getInt("settingType")?: SettingType.GENERAL_SETTINGS.ordinal]
        if (type == SettingType.FEATURE_SETTINGS) {
            ConfigManager.launchSettingsActivity(this, R.id.settings_content)
        } else {
            val settingFragment = when (type) {
                SettingType.DEBUG_SETTINGS -> DebugSettingsFragment()
                SettingType.GENERAL_SETTINGS -> GeneralSettingsFragment()
                else -> GeneralSettingsFragment()
            }
            // replace swaps out any fragment already in the container rather than stacking another
            // one.
            supportFragmentManager.beginTransaction().replace(R.id.settings_content, settingFragment).commit()
        }
    }

    override fun setContentView() {
        // binding is lateinit, so it is usable only after this runs.
        binding = ActivitySettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }
}
