/*
 * Lists two setting kinds: feature settings and feature override settings.
 */
package com.cylara.featureflags.ui

enum class SettingType {
    FEATURE_SETTINGS,
    FEATURE_OVERRIDE_SETTINGS,
    ;
}
