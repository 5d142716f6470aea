/*
 * Kodein type token for LifecycleEventObserver, so the generic type is kept when bindings are
 * declared or looked up.
 */
package com.sky.core.player.sdk.core

import androidx.lifecycle.LifecycleEventObserver
import org.kodein.type.TypeReference

class LifecycleEventObserverTypeReference  : TypeReference<LifecycleEventObserver>()
