/*
 * Wraps the bindings that prefetchCoreBindings returns for the given context in a module named
 * PrefetchCoreModule.
 */
package com.sky.core.player.sdk.di

import android.content.Context
import org.kodein.di.DI

internal object PrefetchCoreModule {
    fun module(ctx: Context) = DI.Module("PrefetchCoreModule") {
        prefetchCoreBindings(ctx)()
    }
}
