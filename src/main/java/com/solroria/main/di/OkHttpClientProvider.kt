/*
 * Builds an OkHttpClient with 8-second connect and read timeouts and retry on connection failure
 * turned on. The cookie jar is not created here: it is looked up from the container by type
 * CookieJar and tag COOKIE_JAR. A client that talks to the same server therefore keeps cookies in
 * whatever jar that binding supplies.
 */
package com.solroria.main.di

import java.util.concurrent.TimeUnit

import okhttp3.CookieJar
import okhttp3.OkHttpClient

import org.kodein.di.TT
import org.kodein.di.TypeReference
import org.kodein.di.bindings.NoArgSimpleBindingKodein

internal object OkHttpClientProvider : (NoArgSimpleBindingKodein<*>) -> OkHttpClient {
    override fun invoke(bindingKodein: NoArgSimpleBindingKodein<*>): OkHttpClient {
        // The COOKIE_JAR lookup runs each time this is called, so a CookieJar binding with that
        // exact tag must exist before any client is requested, or the lookup fails.
        return OkHttpClient.Builder()
            .connectTimeout(8, TimeUnit.SECONDS)
            .readTimeout(8, TimeUnit.SECONDS)
            .cookieJar(bindingKodein.dkodein.Instance(TT(object : TypeReference<CookieJar>() {}), "COOKIE_JAR"))
            .retryOnConnectionFailure(true)
            .build()
    }
}
