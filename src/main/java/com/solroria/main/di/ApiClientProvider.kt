/*
 * Builds an ApiClient on every call from two container lookups: the NetworkHandler tagged
 * NETWORK_HANDLER and the JsonConverter tagged JSON_CONVERTER, passed in that order. Both bindings
 * must be registered before an ApiClient is first requested.
 */
package com.solroria.main.di

import com.solroria.common.api.ApiClient
import com.solroria.common.json.JsonConverter
import com.solroria.common.networking.NetworkHandler

import org.kodein.di.TT
import org.kodein.di.TypeReference
import org.kodein.di.bindings.NoArgSimpleBindingKodein

internal object ApiClientProvider : (NoArgSimpleBindingKodein<*>) -> ApiClient {
    override fun invoke(bindingKodein: NoArgSimpleBindingKodein<*>) = ApiClient(
        bindingKodein.dkodein.Instance(TT(object : TypeReference<NetworkHandler>() {}), "NETWORK_HANDLER"),
        bindingKodein.dkodein.Instance(TT(object : TypeReference<JsonConverter>() {}), "JSON_CONVERTER")
    )
}
