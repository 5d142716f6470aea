/*
 * Builds a ReAdManagerImpl by resolving three dependencies from the container: an ad manager
 * delegate, an ad tracker delegate and the application Context. Each one is looked up by its type
 * reference together with its tag.
 */
package com.solroria.main.di

import com.solroria.main.ads.ReAdManagerImpl

import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

internal object ReAdManagerImplBinding :
    (NoArgBindingKodein<Any>) -> ReAdManagerImpl {
    override fun invoke(kodein: NoArgBindingKodein<Any>): ReAdManagerImpl =
        ReAdManagerImpl(
            kodein.dkodein.Instance(TT(AdManagerDelegateTypeRef), "AD_MANAGER_DELEGATE"),
            kodein.dkodein.Instance(TT(AdTrackerDelegateTypeRef), "AD_TRACKER_DELEGATE"),
            kodein.dkodein.Instance(TT(ContextTypeRef), "APPLICATION_CONTEXT")
        )
}
