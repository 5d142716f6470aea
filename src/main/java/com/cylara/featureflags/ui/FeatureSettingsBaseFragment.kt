package com.cylara.featureflags.ui

import android.os.Bundle
import androidx.preference.PreferenceFragmentCompat

/** A feature-flag settings screen: the subclass loads its preferences in findPreferences. */
abstract class FeatureSettingsBaseFragment : PreferenceFragmentCompat() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        findPreferences(rootKey)
    }

    abstract fun findPreferences(rootKey: String?)
}
