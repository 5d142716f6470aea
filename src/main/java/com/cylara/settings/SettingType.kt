/*
 * Settings screen kinds. Their ordinals travel as the settingType extra, so reordering changes
 * them.
 */
package com.cylara.settings

enum class SettingType {
    GENERAL_SETTINGS,
    DEBUG_SETTINGS,
    FEATURE_SETTINGS;

    companion object {
    }
}
