/*
 * Body posted as JSON to request a DRM token; nested auth and DRM sections default to empty
 * instances.
 */
package com.solroria.adinsertion.components.drm

data class DrmRequestBody(
    val application: String? = null,
    val platform: String? = null,
    val pid: String? = null,
    val authInfo: AuthInfoBody = AuthInfoBody(),
    val drmInfo: DrmInfoBody = DrmInfoBody()
)
