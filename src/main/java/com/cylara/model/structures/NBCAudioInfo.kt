package com.cylara.model.structures

/**
 * The Adobe tracking map is required, even when other fields are null.
 */
class NBCAudioInfo(
        val streamUrl: String?,
        val title: String?,
        val description: String?,
        val adobeMap: Map<String, String>
)
