/*
 * An addon that keeps its own metadata value, kept up to date by its adapter: AddonManagerImpl
 * wraps such an addon in an AddonMetadataMediator, which feeds every event to the adapter and
 * stores the result in metadata before the addon sees the event. Written from its callers.
 */
package com.sky.core.player.sdk.addon.metadata

import com.sky.core.player.addon.common.Addon

abstract class AddonWithMetadata<M>(val adapter: AddonMetadataAdapter<M>) : Addon {
    /** Null until the mediator's initialiseAddon stores the adapter's first value. */
    var metadata: M? = null
}
