package com.sky.core.player.sdk.sessionController.streamvariant

import com.sky.core.player.sdk.common.ovp.PlayoutResponse
import com.sky.core.player.sdk.data.SessionOptions

/**
 * Picks the stream variant (DVR window length) a session plays and rewrites the playout response
 * to it (made by the StreamVariantResolver function in StreamVariantResolver.kt).
 */
interface StreamVariantResolver {
    fun resolveStreamVariants(playoutResponse: PlayoutResponse, sessionOptions: SessionOptions): PlayoutResponse
}
