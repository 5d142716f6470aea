/*
 * Declares an AddonMetadataAdapter of metadata M that holds another adapter, of metadata C, whose
 * share of M it keeps: getCompositedMetadata takes the share out of M, compositeMetadata puts an
 * updated share back into M. Subclasses supply both.
 */
package com.sky.core.player.sdk.addon.metadata

abstract class CompositingMetadataAdapter<M, C>(val compositedAdapter: AddonMetadataAdapter<C>) : AddonMetadataAdapter<M> {
    abstract fun compositeMetadata(metadata: M, state: C): M

    abstract fun getCompositedMetadata(metadata: M): C
}
