/*
 * Contract that turns a leap Auth, event config and entitlement data into an authorized
 * VideoSource. AuthApplier implements it by delegation and calls it only after resolving a
 * non-null authentication type.
 */
package com.solroria.main.auth

import com.solroria.common.models.leap.Auth
import com.solroria.common.models.leap.EventConfig
import com.solroria.common.models.leap.videosources.VideoSource
import com.solroria.main.auth.model.EntitlementData
import java.io.UnsupportedEncodingException

public interface AuthApplierDelegate {
    @Throws(UnsupportedEncodingException::class)
    public suspend fun getAuthorizedVideoSource(
        authFromLeap: Auth,
        pid: String,
        config: EventConfig,
        authenticationType: String,
        entitlementData: EntitlementData?,
        usePrimary: Boolean = true,
    ): VideoSource
    }
