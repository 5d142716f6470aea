/*
 * Lists the kinds of content: live, full event replay, or on-demand clip.
 */
package com.solroria.common.models

enum class ContentKind {
    LIVE,
    FULL_EVENT_REPLAY,
    VIDEO_ON_DEMAND_CLIP,
}
