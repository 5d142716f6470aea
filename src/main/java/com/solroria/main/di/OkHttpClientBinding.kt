/*
 * Provides the no-argument Kodein factory for an OkHttpClient that uses the tagged media
 * interceptor and cookie jar.
 */
package com.solroria.main.di

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import org.kodein.di.bindings.NoArgSimpleBindingKodein
import org.kodein.di.generic.instance
import java.util.concurrent.TimeUnit

internal object OkHttpClientBinding : (NoArgSimpleBindingKodein<*>) -> OkHttpClient {

    /**
     * Connects and reads each time out after 8 seconds, failed connections are retried, and both
     * tags must be bound.
     */
    override fun invoke(bindingKodein: NoArgSimpleBindingKodein<*>) = OkHttpClient.Builder()
        .addInterceptor(bindingKodein.instance<Interceptor>(tag = "MEDIA_INTERCEPTOR"))
        .connectTimeout(8L, TimeUnit.SECONDS)
        .readTimeout(8L, TimeUnit.SECONDS)
        .cookieJar(bindingKodein.instance(tag = "COOKIE_JAR"))
        .retryOnConnectionFailure(true)
        .build()
}
