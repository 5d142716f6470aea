/*
 * Serves ExoPlayer's DRM license and provisioning requests over HTTP POST. For a key request it
 * picks a license URL and sets scheme-specific headers plus the stored extras. It then blocks to
 * fetch a token from DrmApiCaller and appends a company id path segment before posting. Both kinds
 * of request go through executePost, which creates a data source from the factory and manually
 * follows up to five 307 or 308 redirects.
 */
package com.solroria.adinsertion.components.drm

import android.net.Uri
import android.text.TextUtils

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.drm.ExoMediaDrm
import com.google.android.exoplayer2.drm.MediaDrmCallback
import com.google.android.exoplayer2.upstream.DataSourceInputStream
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.util.Util

import java.io.IOException
import java.util.UUID

import kotlinx.coroutines.runBlocking

import timber.log.Timber

/**
 * Instantiates and executes the proper callback request to ExoPlayer
 * Sends the appropriate DRM token in the call
 */
class DrmCallbackHandler(
    private var dataSourceFactory: HttpDataSource.Factory,
    private val forceDefaultLicenseUrl: Boolean,
    private val apiCaller: DrmApiCaller
) : MediaDrmCallback {

    private val MAX_MANUAL_REDIRECTS = 5
    /**
     * Extra headers that are copied into each key request while holding this map's lock.
     */
    private val keyRequestProperties = mutableMapOf<String, String>()

    override fun executeKeyRequest(uuid: UUID, request: ExoMediaDrm.KeyRequest): ByteArray {
        var url = request.licenseServerUrl
        val data = request.data
        // When the default is forced or the request has no URL, the configured license URL is
        // used. If that is null, the request URL stays.
        if (forceDefaultLicenseUrl || TextUtils.isEmpty(url)) {
            url = apiCaller.drmRequestInfo.drmLicenseUrl ?: url
        }
        val requestProperties = mutableMapOf<String, String>()
        // Add standard request properties for supported schemes.
        val contentType = when (uuid) {
            C.PLAYREADY_UUID -> "text/xml"
            C.CLEARKEY_UUID -> "application/json"
            else -> "application/octet-stream"
        }
        requestProperties["Content-Type"] = contentType
        if (C.PLAYREADY_UUID == uuid) {
            requestProperties["SOAPAction"] =
                "http://schemas.microsoft.com/DRM/2007/03/protocols/AcquireLicense"
        }
        // Add additional request properties.
        synchronized(keyRequestProperties) {
            requestProperties.putAll(keyRequestProperties)
        }

        // Get DRM Token
        val drmToken = runBlocking {
            apiCaller.requestToken()
        }
        // A null or empty token sends the request without the X-ISP-TOKEN header.
        if (!drmToken.isNullOrEmpty()) {
            requestProperties["X-ISP-TOKEN"] = drmToken
        }

        val companyId = apiCaller.drmRequestInfo.psshInfoCompanyId.invoke()
        // For example, a base of lic with company id 42 becomes lic/42/, and without a company id
        // it becomes lic/.
        url = if (companyId != null) {
            "$url/$companyId/"
        } else {
            Timber.e("PsshInfo is null on a DRM asset. Playback may be unstable!")
            "$url/"
        }
        return executePost(dataSourceFactory, url, data, requestProperties)
    }

    override fun executeProvisionRequest(uuid: UUID, request: ExoMediaDrm.ProvisionRequest): ByteArray {
        // The provisioning payload travels as a signedRequest query parameter, so the POST body is
        // empty.
        val url = request.defaultUrl + "&signedRequest=" + Util.fromUtf8Bytes(request.data)
        return executePost(dataSourceFactory, url, ByteArray(0))
    }

    @Throws(IOException::class)
    private fun executePost(
        dataSourceFactory: HttpDataSource.Factory,
        url: String?,
        data: ByteArray,
        requestProperties: Map<String, String>? = null
    ): ByteArray {
        val dataSource = dataSourceFactory.createDataSource()
        // Headers are set once on the data source and reused for every redirect attempt.
        if (requestProperties != null) {
            for ((key, value) in requestProperties) {
                dataSource.setRequestProperty(key, value)
            }
        }
        // Manually follow any redirect responses.
        var manualRedirectCount = 0
        var currentUrl = url
        while (true) {
            // Each attempt posts the same body to the current URL, with gzip allowed and no length
            // bound.
            val dataSpec = DataSpec(Uri.parse(currentUrl), data, 0, 0, -1, null, DataSpec.FLAG_ALLOW_GZIP)
            val inputStream = DataSourceInputStream(dataSource, dataSpec)
            try {
                return Util.toByteArray(inputStream)
            } catch (e: HttpDataSource.InvalidResponseCodeException) {
                val responseCode = e.responseCode
                // The counter only increments for 307 or 308, so five redirects are followed and
                // the sixth is rethrown. Any other code fails at once.
                val followRedirect = (
                        responseCode == 307
                            /* Temporary Redirect */
                        || responseCode == 308
                    ) && /* Permanent Redirect */
                    manualRedirectCount++ < MAX_MANUAL_REDIRECTS
                currentUrl = if (followRedirect) getRedirectUrl(e) else null
                // A missing Location header also ends the loop by rethrowing the original
                // exception.
                if (currentUrl == null) {
                    throw e
                }
            } finally {
                // The stream is closed on success and on failure alike, before any next attempt.
                Util.closeQuietly(inputStream)
            }
        }
    }

    private fun getRedirectUrl(exception: HttpDataSource.InvalidResponseCodeException): String? {
        val headerFields = exception.headerFields
        val locationHeaders = headerFields["Location"]
        // Only the first Location value is used.
        if (locationHeaders != null && locationHeaders.isNotEmpty()) {
            return locationHeaders[0]
        }
        return null
    }
}
