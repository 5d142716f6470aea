/*
 * Supplies two interceptor lists, with and without ETag handling from AppModule's shared manager
 * and store, both ending with UserAgentInterceptor.
 */
package com.cylara.network

import com.cylara.injection.AppModule
import okhttp3.Interceptor

class OkHttpInterceptorProvider {
    val etagManagedClientInterceptors: List<Interceptor> = listOf(
            EtagInterceptor(AppModule.etagManager, AppModule.etagStore),
            UserAgentInterceptor())
    val standardClientInterceptors: List<Interceptor> = listOf(UserAgentInterceptor())
}
