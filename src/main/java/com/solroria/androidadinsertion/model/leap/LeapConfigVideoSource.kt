/*
 * Describes one video feed: playlist type, identifiers, camera weight, and primary plus optional
 * backup CDN sources; built by LeapConfigBuilder.addVideoSource.
 */
package com.solroria.androidadinsertion.model.leap

class LeapConfigVideoSource(
        val isDefault: Boolean, val cameraWeight: Int,
        val trackName: String, val name: String, val type: PlaylistType,
        val assetId: String, val csid: String, val title: String, val sport: String,
        val channel: String, val primaryCdnSources: List<LeapConfigCdnSource>, val backupCdnSources: List<LeapConfigCdnSource>?
)
