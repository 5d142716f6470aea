package com.solroria.adinsertion.components.drm

/**
 * DRM callbacks
 **/
interface DrmApiCaller {
    /**
     * Requests the DRM token
     */
    suspend fun requestToken(): String?
    val drmRequestInfo: DrmRequestInfo
}
