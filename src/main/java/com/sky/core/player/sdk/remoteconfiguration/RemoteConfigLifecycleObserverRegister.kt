/*
 * Keeps lifecycle event observers in a synchronized list and hands them back last-in first-out,
 * one per pop.
 */
package com.sky.core.player.sdk.remoteconfiguration

import androidx.lifecycle.LifecycleEventObserver
import java.util.Collections

internal object RemoteConfigLifecycleObserverRegister {
    private val register = Collections.synchronizedList(mutableListOf<LifecycleEventObserver>())

    fun isNotEmpty() = register.isNotEmpty()

    /**
     * Returns null once the list is empty rather than throwing.
     */
    fun pop() = register.removeLastOrNull()
}
