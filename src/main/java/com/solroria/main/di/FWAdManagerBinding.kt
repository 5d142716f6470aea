/*
 * Supplies a new FWAdManager for a no-argument Kodein binding, without reading anything from the
 * container.
 */
package com.solroria.main.di

import com.solroria.main.ads.adapters.FWAdManager

import org.kodein.di.bindings.NoArgSimpleBindingKodein

internal object FWAdManagerBinding : (NoArgSimpleBindingKodein<Any>) -> FWAdManager {
    override operator fun invoke(kodein: NoArgSimpleBindingKodein<Any>): FWAdManager =
        FWAdManager()
}
