package com.cylara.settings

import android.os.Bundle
import androidx.preference.PreferenceFragmentCompat

/**
 * A settings screen: the subclass loads its preferences (findPreferences), then wires their
 * clicks (setupClicks).
 */
abstract class SettingsFragment : PreferenceFragmentCompat() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        findPreferences(rootKey)
        setupClicks()
    }

    abstract fun findPreferences(rootKey: String?)

    abstract fun setupClicks()
}
