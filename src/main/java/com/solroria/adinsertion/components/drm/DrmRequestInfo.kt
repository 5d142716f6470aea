package com.solroria.adinsertion.components.drm

/**
 * A container class that contains all the data necessary
 * to perform a DRM information request against a DRM API endpoint.
 */
data class DrmRequestInfo(
    val drmLicenseUrl: String?,
    val videoSourceAssetId: String?,
    val deviceId: String?,
    val psshAssetId: () -> String?,
    val psshInfoCompanyId: () -> String?,
    val psshInfoCounter: () -> String?,
    val authRequestorId: String?,
    val authResourceId: String?,
    val authType: String?,
    val resourceApplication: String?,
    val resourceToken: String?,
    val platform: String?,
    val pid: String?
)
