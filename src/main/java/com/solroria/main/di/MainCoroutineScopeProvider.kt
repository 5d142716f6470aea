/*
 * Binding function that creates a new CoroutineScope, with its own Job, on every call; work
 * launched in it runs on Dispatchers.Main.
 */
package com.solroria.main.di

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

import org.kodein.di.bindings.NoArgBindingKodein

internal object MainCoroutineScopeProvider : (NoArgBindingKodein<*>) -> CoroutineScope {
    override fun invoke(bindingKodein: NoArgBindingKodein<*>) = CoroutineScope(Dispatchers.Main)
}
