/*
 * Builds a new HlsPlaylistInterceptor on every call and passes it the JsonConverter bound under
 * the tag JSON_CONVERTER. That binding must already be in the container when this runs.
 */
package com.solroria.main.di

import com.solroria.common.json.JsonConverter
import com.solroria.main.parser.HlsPlaylistInterceptor

import org.kodein.di.TT
import org.kodein.di.TypeReference
import org.kodein.di.bindings.NoArgBindingKodein

internal object HlsPlaylistInterceptorProvider : (NoArgBindingKodein<*>) -> HlsPlaylistInterceptor {
    override fun invoke(bindingKodein: NoArgBindingKodein<*>) = HlsPlaylistInterceptor(
        bindingKodein.dkodein.Instance(TT(object : TypeReference<JsonConverter>() {}), "JSON_CONVERTER")
    )
}
