/*
 * Builds a LeapResourceLoader from the ApiClient bound under the API_CLIENT tag. The player and
 * Nbcs bindings resolve this same type and tag, so all of them receive whatever that one binding
 * supplies.
 */
package com.solroria.main.di

import com.solroria.main.components.leap.LeapResourceLoader

import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

internal object LeapResourceLoaderBinding : (NoArgBindingKodein<Any>) -> LeapResourceLoader {
    override operator fun invoke(kodein: NoArgBindingKodein<Any>): LeapResourceLoader =
        LeapResourceLoader(kodein.dkodein.Instance(TT(LeapApiClientTypeRef), "API_CLIENT"))
}
