/*
 * The utilities module the core container imports: its bindings are CoreInjectorImplUtilsModuleLambda's.
 */
package com.sky.core.player.sdk.di

import org.kodein.di.DI

internal object UtilsModule {
    val UTILS_MODULE_INSTANCE: (DI.Builder) -> Unit = CoreInjectorImplUtilsModuleLambda
}
