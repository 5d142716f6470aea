/*
 * Builds an FWVideoViewManager around the OkHttpClient bound under the HTTP_CLIENT tag, which must
 * be bound when Kodein invokes this factory.
 */
package com.solroria.main.di

import com.solroria.main.ads.adapters.FWVideoViewManager
import okhttp3.OkHttpClient
import org.kodein.di.bindings.NoArgSimpleBindingKodein
import org.kodein.di.generic.instance

internal object FWVideoViewManagerBinding : (NoArgSimpleBindingKodein<*>) -> FWVideoViewManager {
    override fun invoke(bindingKodein: NoArgSimpleBindingKodein<*>) = FWVideoViewManager(
        bindingKodein.instance<OkHttpClient>(tag = "HTTP_CLIENT")
    )
}
