package com.cylara.network

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends the device's own HTTP agent (the system property http.agent, e.g. "Dalvik/2.1.0 (Linux;
 * U; Android 14; ...)") as User-Agent instead of OkHttp's; without that property the request
 * goes out unchanged.
 */
class UserAgentInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val agent = System.getProperty("http.agent")
        val request = if (agent.isNullOrBlank()) {
            chain.request()
        } else {
            chain.request().newBuilder().header("User-Agent", agent).build()
        }
        return chain.proceed(request)
    }
}
