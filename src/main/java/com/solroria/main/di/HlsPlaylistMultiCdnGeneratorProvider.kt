/*
 * Builds a new HlsPlaylistMultiCdnGenerator on every call around the OkHttpClient bound with the
 * tag HTTP_CLIENT. Kodein matches both the type and the tag, so the two must agree with the client
 * binding or the lookup fails.
 */
package com.solroria.main.di

import com.solroria.main.parser.HlsPlaylistMultiCdnGenerator

import okhttp3.OkHttpClient

import org.kodein.di.TT
import org.kodein.di.TypeReference
import org.kodein.di.bindings.NoArgSimpleBindingKodein

internal object HlsPlaylistMultiCdnGeneratorProvider : (NoArgSimpleBindingKodein<*>) -> HlsPlaylistMultiCdnGenerator {
    override fun invoke(bindingKodein: NoArgSimpleBindingKodein<*>) = HlsPlaylistMultiCdnGenerator(
        bindingKodein.dkodein.Instance(TT(object : TypeReference<OkHttpClient>() {}), "HTTP_CLIENT")
    )
}
