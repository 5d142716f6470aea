/*
 * Per-request settings carried as a tag on the OkHttp request (the timeout in milliseconds), and
 * the interceptor that applies them to the call's connect, read and write timeouts.
 */
package com.sky.core.player.sdk.addon.networkLayer

import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.Response

internal data class RequestParams(val timeout: Int)

internal class RequestParamsInjector : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val params = chain.request().tag(RequestParams::class.java) ?: return chain.proceed(chain.request())
        return chain
            .withConnectTimeout(params.timeout, TimeUnit.MILLISECONDS)
            .withReadTimeout(params.timeout, TimeUnit.MILLISECONDS)
            .withWriteTimeout(params.timeout, TimeUnit.MILLISECONDS)
            .proceed(chain.request())
    }
}
