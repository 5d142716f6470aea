/*
 * Supplies the no-argument Kodein factory that builds a MediaSourceRequestInterceptor from two
 * instances looked up by tag.
 */
package com.solroria.main.di

import com.solroria.main.http.MediaSourceRequestInterceptor
import org.kodein.di.bindings.NoArgBindingKodein
import org.kodein.di.generic.instance

internal object MediaSourceRequestInterceptorBinding :
    (NoArgBindingKodein<*>) -> MediaSourceRequestInterceptor {

    /**
     * Both tagged instances are resolved on each invoke, so both tags must be bound before this
     * runs.
     */
    override fun invoke(bindingKodein: NoArgBindingKodein<*>) = MediaSourceRequestInterceptor(
        bindingKodein.instance(tag = "PLAYLIST_INTERCEPTOR"),
        bindingKodein.instance(tag = "PLAYLIST_MULTI_CDN_GENERATOR")
    )
}
