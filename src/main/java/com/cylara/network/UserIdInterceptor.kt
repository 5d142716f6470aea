/*
 * Adds a uid header carrying the current user id to every request, sending an empty value when no
 * id is set; addHeader appends rather than replaces.
 */
package com.cylara.network

import com.cylara.injection.AppModule

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Response

class UserIdInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        builder.addHeader("uid", AppModule.userIdUtils.userId?: "")
        return chain.proceed(builder.build())
    }
}
