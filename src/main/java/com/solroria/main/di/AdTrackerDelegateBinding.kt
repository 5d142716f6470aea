/*
 * Supplies a fresh AdTrackerDelegate for a no-argument Kodein binding, reading nothing from the
 * container.
 */
package com.solroria.main.di

import com.solroria.main.ads.AdTrackerDelegate

import org.kodein.di.bindings.NoArgSimpleBindingKodein

internal object AdTrackerDelegateBinding : (NoArgSimpleBindingKodein<Any>) -> AdTrackerDelegate {
    override operator fun invoke(kodein: NoArgSimpleBindingKodein<Any>): AdTrackerDelegate =
        AdTrackerDelegate()
}
