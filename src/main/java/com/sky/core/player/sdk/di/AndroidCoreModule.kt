/*
 * Binds the Android application objects the SDK's classes ask the core container for: the
 * Application (from the bound application context), and the caching HTTP client's interceptor.
 */
package com.sky.core.player.sdk.di

import android.app.Application
import android.content.Context
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.singleton

internal object AndroidCoreModule : (DI.Builder) -> Unit {
    override fun invoke(module: DI.Builder) {
        module.bind<Application>() with module.singleton { instance<Context>("APPLICATION_CONTEXT") as Application }
        module.bind<CacheInterceptor>() with module.singleton { CacheInterceptor() }
    }
}
