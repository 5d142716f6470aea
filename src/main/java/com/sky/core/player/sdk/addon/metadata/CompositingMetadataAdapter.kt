/*
 * Declares an AddonMetadataAdapter that holds another adapter and leaves both untyped compositing
 * methods to subclasses.
 */
package com.sky.core.player.sdk.addon.metadata

abstract class CompositingMetadataAdapter(val compositedAdapter: AddonMetadataAdapter) : AddonMetadataAdapter {
    abstract fun compositeMetadata(metadataPayload: Any?, contentId: Any?): Any?

    abstract fun getCompositedMetadata(source: Any?): Any?
}
