/*
 * Contract for resolving ad cues asynchronously and releasing the manager through dispose.
 */
package com.solroria.main.ads

import com.solroria.main.ads.models.AdCue
import com.solroria.main.ads.models.ResolvedAdCue

internal interface ReAdManager {

    suspend fun resolveAdCues(adCues: List<AdCue>): List<ResolvedAdCue>

    fun dispose()
}
