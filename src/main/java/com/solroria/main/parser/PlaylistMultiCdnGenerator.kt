/*
 * Builds a master-playlist HTTP response for a request from several CDN sources and player
 * settings.
 */
package com.solroria.main.parser

import com.solroria.common.models.PlayerVars
import com.solroria.common.models.leap.videosources.cdn.CdnSource
import okhttp3.Request
import okhttp3.Response

interface PlaylistMultiCdnGenerator {
  fun generateMultiCdnMasterPlaylistResponse(request: Request, cdnSources: List<CdnSource>, options: PlayerVars): Response
}
