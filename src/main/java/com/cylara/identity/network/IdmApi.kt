/*
 * Declares the IDM server calls as suspend functions returning Response. The second type argument
 * of IDMResponse is only a label, because the alias drops it; callers tell outcomes apart by the
 * Response subclass. Registration and session are separate calls: each provider has a register
 * call and a getSession call, and only the getSession calls take the VPPA opt-in. IdmMobileApi
 * adds the three password-reset steps.
 */
package com.cylara.identity.network

import com.cylara.identity.network.requests.UpdateProfileOperation
import com.cylara.identity.network.responses.Profile
import com.cylara.identity.network.responses.Session

/** The IDM server's profile and session calls. */
interface IdmApi {
    /**
     * Returns Unit rather than a Profile, unlike the provider register calls.
     */
    suspend fun register(
        email: String,
        password: String,
        firstName: String?,
        lastName: String?,
        gender: String?,
        yearOfBirth: Int?,
        zipCode: String?
    ): IDMResponse<Unit, RegisterError>

    suspend fun getSession(email: String, password: String, vppaOptIn: Boolean): IDMResponse<Session, SessionError>

    suspend fun registerGoogle(
        idToken: String,
        firstName: String?,
        lastName: String?,
        gender: String?,
        yearOfBirth: Int?,
        zipCode: String?
    ): IDMResponse<Profile, RegisterError>

    suspend fun getSessionGoogle(idToken: String, vppaOptIn: Boolean): IDMResponse<Session, SessionError>

    /**
     * Facebook takes a token for business where the other providers take an ID token.
     */
    suspend fun registerFacebook(
        tokenForBusiness: String,
        firstName: String?,
        lastName: String?,
        gender: String?,
        yearOfBirth: Int?,
        zipCode: String?
    ): IDMResponse<Profile, RegisterError>

    suspend fun getSessionFacebook(idToken: String, vppaOptIn: Boolean): IDMResponse<Session, SessionError>

    suspend fun registerApple(
        idToken: String,
        email: String?,
        firstName: String?,
        lastName: String?,
        gender: String?,
        yearOfBirth: Int?,
        zipCode: String?
    ): IDMResponse<Profile, RegisterError>

    suspend fun getSessionApple(idToken: String, vppaOptIn: Boolean): IDMResponse<Session, SessionError>

    suspend fun getProfile(): IDMResponse<Profile, ProfileError>

    suspend fun updateProfile(ops: List<UpdateProfileOperation>, rev: String): IDMResponse<Profile, ProfileError>
}

/** The IDM calls of the mobile SDK: [IdmApi] and the password reset. */
interface IdmMobileApi : IdmApi {
    /**
     * First step of the reset. getPasswordResetToken and createNewPassword then follow with the
     * values from the e-mailed link.
     */
    suspend fun sendPasswordResetEmail(email: String): IDMResponse<Unit, SendPasswordResetEmailError>

    /** Exchanges the e-mailed link's token and code for a password reset token. */
    suspend fun getPasswordResetToken(passwordRestToken: String, code: String): IDMResponse<String, GetPasswordResetTokenError>

    /** Sets the new password and opens a session. */
    suspend fun createNewPassword(
        passwordResetToken: String,
        passwordResetCode: String,
        password: String
    ): IDMResponse<Session, SessionError>
}

/** Where the IDM calls keep the session token and the profile. */
interface IdmStorage {
    fun getSessionToken(): String?
    fun setSessionToken(value: String?)
    fun setProfile(value: Profile)
    fun getShouldBypassVPPA(): Boolean
}
