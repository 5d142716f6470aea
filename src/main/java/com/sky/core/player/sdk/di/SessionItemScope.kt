/*
 * Kodein scope that keeps at most one registry: a lookup for a new SessionItem drops all earlier
 * registries, and weak keys let the entry of an unreferenced item be collected.
 */
package com.sky.core.player.sdk.di

import com.sky.core.player.sdk.data.SessionItem
import java.util.WeakHashMap
import org.kodein.di.bindings.Scope
import org.kodein.di.bindings.ScopeRegistry
import org.kodein.di.bindings.SingleItemScopeRegistry

/** Scope that keeps a registry only for the most recently requested [SessionItem]. */
object SessionItemScope : Scope<SessionItem> {
    private val scopeMap = WeakHashMap<SessionItem, ScopeRegistry>()
    override fun getRegistry(context: SessionItem): ScopeRegistry {
        return scopeMap[context] ?: SingleItemScopeRegistry().also { scopeRegistry ->
            release()
            scopeMap[context] = scopeRegistry
        }
    }

    /** Drops all registries, so the next lookup creates a fresh one. */
    internal fun release() = scopeMap.clear()
}
