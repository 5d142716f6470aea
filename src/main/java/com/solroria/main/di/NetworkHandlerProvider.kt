/*
 * Wraps the OkHttpClient tagged HTTP_CLIENT in a new NetworkHandler on every call, so the
 * handler's requests use whatever client that binding supplies.
 */
package com.solroria.main.di

import com.solroria.common.networking.NetworkHandler

import okhttp3.OkHttpClient

import org.kodein.di.TT
import org.kodein.di.TypeReference
import org.kodein.di.bindings.NoArgSimpleBindingKodein

internal object NetworkHandlerProvider : (NoArgSimpleBindingKodein<*>) -> NetworkHandler {
    override fun invoke(bindingKodein: NoArgSimpleBindingKodein<*>) = NetworkHandler(
        bindingKodein.dkodein.Instance(TT(object : TypeReference<OkHttpClient>() {}), "HTTP_CLIENT")
    )
}
