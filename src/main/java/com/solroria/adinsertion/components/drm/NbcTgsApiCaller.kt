/*
 * Requests a DRM token by building a DrmRequestBody from the supplied DrmRequestInfo and posting
 * it as JSON to a fixed endpoint through the ApiClient. A transport failure, an empty response or
 * a body that cannot be parsed each yields null rather than throwing, and only the first two are
 * logged.
 */
package com.solroria.adinsertion.components.drm

import com.solroria.common.ApiResult
import com.solroria.common.api.ApiClient
import com.solroria.common.api.ApiMediaType
import timber.log.Timber

class NbcTgsApiCaller(override val drmRequestInfo: DrmRequestInfo, private val apiClient: ApiClient) : DrmApiCaller {

    companion object {
        private const val NBC_TGS_API = "https://drm-api.example/dev/drm"
    }

    // Extracts the token value from a single-pair JSON response by stripping braces and quotes.
    override suspend fun requestToken(): String? {
        val result = apiClient.sendPostBody(DrmRequestBody::class, NBC_TGS_API,
            buildDrmRequestBody(), ApiMediaType.JSON
        )

        return when (result) {
            is ApiResult.Success -> {
                try {
                    // For a body like {"token":"abc"}, this yields ["token","abc"] and returns
                    // "abc". A value that itself contains a colon is cut at that colon, and a body
                    // with no colon throws on the index and returns null.
                    val rawResult = result.value.replace("{", "").replace("}", "").replace("\"", "").split(":")
                    rawResult[1]
                }
                catch (e: Throwable) {
                    null
                }
            }
            is ApiResult.Failure -> {
                Timber.e(result.error, "Failed to request token from Acme Token API")
                null
            }
            is ApiResult.Empty -> {
                Timber.e("Received an empty response from Acme Token API")
                null
            }
        }
    }

    private fun buildDrmRequestBody(): DrmRequestBody {
        // The PSSH lambdas are evaluated on every call, so each request uses current values. A
        // null PSSH asset id falls back to the video source id.
        val assetId: String? = drmRequestInfo.psshAssetId() ?: drmRequestInfo.videoSourceAssetId
        val counter: String? = drmRequestInfo.psshInfoCounter()
        val authInfoBody = AuthInfoBody(
            drmRequestInfo.authType,
            drmRequestInfo.authRequestorId,
            drmRequestInfo.authResourceId,
            drmRequestInfo.resourceToken
        )
        val psshInfo: String? = if (counter == null) {
            Timber.w("PsshInfo is null, defaulting to assetId of %s", assetId)
            assetId ?: ""
        } else {
            // The counter is appended directly, so asset "A1" and counter "7" give "A17".
            (assetId ?: "") + counter
        }

        val drmInfoBody = DrmInfoBody(
            psshInfo,
            drmRequestInfo.deviceId
        )
        return DrmRequestBody(
            drmRequestInfo.resourceApplication,
            drmRequestInfo.platform,
            drmRequestInfo.pid,
            authInfoBody,
            drmInfoBody
        )
    }
}
