package com.cylara.model.structures

/**
 * The Adobe tracking map is required, even when other fields are null.
 */
class NBCAudioInfo(
        val streamUrl: String?,
        val title: String?,
        val description: String?,
        val adobeMap: Map<String, String>,
        /** Id of the programme (podcast episode) in the guide; null for a live stream. */
        val guideId: String? = null,
        /** Length in ms of a podcast episode; null for a live stream. */
        val duration: Long? = null
)
