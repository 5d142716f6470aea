/*
 * Builds the header maps and URL paths shared by identity API calls and records session results in
 * the injected IdmStorage. Each header map includes getCommonHeaders, which adds a fresh UUID
 * transaction id and the brand from IDMContext. Third-party session headers are the register
 * headers plus the VPPA re-opt-in flag. Profile headers start from the stored session token, which
 * handleSessionResult sets, so profile calls send whatever token was last stored.
 */
package com.cylara.identity.network

import com.cylara.identity.IDMContext
import com.cylara.identity.IdentityKoinComponent
import com.cylara.identity.makeUUID
import com.cylara.identity.model.ThirdPartyType
import com.cylara.identity.network.responses.Profile
import com.cylara.identity.network.responses.Session
import org.koin.core.component.inject

abstract class IdmApiImpl: IdmApi, IdentityKoinComponent {

    companion object {
        const val KEY_SESSION_TOKEN = "session_token"
        const val KEY_UPDATE_REV = "X-IDM-Update-Rev"
        const val KEY_BYPASS_VPPA = "X-IDM-Bypass-Vppa"
        const val KEY_BRAND = "X-IDM-Brand-Source"
        const val KEY_TRANSACTION_ID = "idm_tx_ref"
        const val KEY_APPLE_THIRD_PARTY_ID = "id_token"

        const val HEADER_VALUE_IDM_V2 = "v2"
    }

    private val idmStorage: IdmStorage by inject()

    private val context: IDMContext by inject()

    /**
     * Token and profile are persisted before the Session is returned, so any later
     * getProfileHeaders call already sends this token.
     */
    fun handleSessionResult(profile: Profile, tokenId: String): Session {
        idmStorage.setSessionToken(tokenId)
        idmStorage.setProfile(profile)

        return Session(profile = profile, tokenId = tokenId)
    }

    /**
     * A new transaction id is made on every call, so each built header map carries its own id.
     */
    fun getCommonHeaders() = mapOf(
        KEY_TRANSACTION_ID to makeUUID(),
        KEY_BRAND to context.brand
    )

    /**
     * For example, GOOGLE with vppaOptIn true yields idmVersion, transaction id, brand, id_token,
     * client_type, then vppa_re_opt_in "true", in that insertion order.
     */
    fun getThirdPartyGetSessionHeaders(thirdPartyType: ThirdPartyType, idToken: String, vppaOptIn: Boolean): Map<String, Any?> =
        LinkedHashMap<String, Any?>().also {
            it.putAll(getThirdPartyRegisterHeaders(thirdPartyType, idToken))
            it.putAll(getCommonSessionHeaders(vppaOptIn))
        }

    fun getThirdPartyRegisterHeaders(thirdPartyType: ThirdPartyType, idToken: String): Map<String, Any?> =
        LinkedHashMap<String, Any?>().also { map ->
            map["idmVersion"] = HEADER_VALUE_IDM_V2
            map.putAll(getCommonHeaders())
            // Facebook puts the token under a platform-dependent header name; Apple and Google
            // both use id_token, and only Google adds client_type.
            if (thirdPartyType == ThirdPartyType.FACEBOOK) {
                map[getFacebookTokenHeaderName()] = idToken
            } else {
                map[KEY_APPLE_THIRD_PARTY_ID] = idToken
                if (thirdPartyType == ThirdPartyType.GOOGLE) {
                    map["client_type"] = context.googleClientType
                }
            }
        }

    /**
     * The when has no else branch, so it compiles only while every ThirdPartyType constant has a
     * path here.
     */
    protected fun ThirdPartyType.getGetRegistrationUrlPath(): String = when (this) {
        ThirdPartyType.FACEBOOK -> "api/2021-08/profile/facebook/register"
        ThirdPartyType.APPLE -> "api/2021-08/profile/apple/register"
        ThirdPartyType.GOOGLE -> "api/2021-08/profile/google/register"
    }

    protected fun ThirdPartyType.getGetSessionUrlPath(): String = when (this) {
        ThirdPartyType.FACEBOOK -> "api/2021-08/profile/facebook/session"
        ThirdPartyType.APPLE -> "api/2021-08/profile/apple/session"
        ThirdPartyType.GOOGLE -> "api/2021-08/profile/google/session"
    }

    /**
     * Reads (isForGet true) add the bypass flag only when storage says so; writes add the update
     * revision, which is null when currentRev is omitted.
     */
    fun getProfileHeaders(isForGet: Boolean, currentRev: String? = null) = mutableMapOf<String, Any?>(
        KEY_SESSION_TOKEN to idmStorage.getSessionToken()
    ).also {
        it.putAll(getCommonHeaders())
        if (isForGet) {
            if (idmStorage.getShouldBypassVPPA()) {
                it[KEY_BYPASS_VPPA] = true
            }
        } else {
            it[KEY_UPDATE_REV] = currentRev
        }
    }

    private fun getCommonSessionHeaders(vppaOptIn: Boolean) = mapOf(
        "vppa_re_opt_in" to vppaOptIn.toString()
    )

    /**
     * Credentials travel as headers, followed by the re-opt-in flag and the common transaction id
     * and brand.
     */
    fun getSessionHeaders(email: String, password: String, vppaOptIn: Boolean) = mutableMapOf<String, Any?>(
        "X-IDM-Username" to email,
        "X-IDM-Password" to password
    ).also { map ->
        map.putAll(getCommonSessionHeaders(vppaOptIn))
        map.putAll(getCommonHeaders())
    }
}
