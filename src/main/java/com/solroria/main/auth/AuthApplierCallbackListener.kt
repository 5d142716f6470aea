/*
 * Callback that receives a client auth payload and a multi-CDN authorization response.
 */
package com.solroria.main.auth

interface AuthApplierCallbackListener {
    public fun updateAuthPayload(payload: ClientAuthPayload)
    public fun updateMultiCdnAuthResponse(response: MultiCdnAuthResponse)
}
