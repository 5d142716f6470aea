/*
 * Gives each player view and activity pair its own Kodein scope registry, and keeps only one such
 * registry alive at a time.
 */
package com.sky.core.player.sdk.di

import org.kodein.di.bindings.Scope
import org.kodein.di.bindings.ScopeRegistry
import org.kodein.di.bindings.SingleItemScopeRegistry
import java.util.WeakHashMap

internal object PlayerScope : Scope<PlayerScopeContext> {
    private val scopeMap = WeakHashMap<PlayerScopeContext, ScopeRegistry>()
    internal fun release() {
        scopeMap.clear()
    }

    override fun getRegistry(context: PlayerScopeContext): ScopeRegistry {
        // An unseen context clears every stored registry before storing its new one, so objects
        // scoped to the previous context are dropped. The same context, compared by data-class
        // equality, gets the same registry back.
        return scopeMap[context] ?: SingleItemScopeRegistry().also {
            release()
            scopeMap[context] = it
        }
    }
}
