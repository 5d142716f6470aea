/*
 * The stages a session precursor finishes in order: addon start (Init), playout request (OVP), DRM
 * activation (Drm), ad break data (VAM), ad initialisation (Ads) and the start of the prefetching
 * download (InitPrefetching). A prefetch may pause only up to VAM.
 */
package com.sky.core.player.sdk.prefetch

enum class PrefetchStep {
    Init,
    OVP,
    Drm,
    VAM,
    Ads,
    InitPrefetching
}
