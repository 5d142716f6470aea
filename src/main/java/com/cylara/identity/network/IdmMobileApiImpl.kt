/*
 * Sends identity requests to the server at context.forgeRockUrl and turns each reply into a typed
 * result. It covers email registration and login, Google, Facebook and Apple sign-in, profile read
 * and update, and a three-step password reset. Every public method builds a fresh
 * HttpRequestBuilder, points it at a path with frUrl, adds headers and runs it through the
 * injected HttpClient. The response then goes to processResponse, either directly or through
 * processProfileResponse or processSessionResponse. Each call runs inside safeApiCall with the
 * shared logger, and the class keeps no mutable state of its own, since everything per call lives
 * in the local builder.
 */
package com.cylara.identity.network

import co.touchlab.kermit.Logger
import com.cylara.identity.IDMContext
import com.cylara.identity.format
import com.cylara.identity.helpers.safeApiCall
import com.cylara.identity.model.ThirdPartyType
import com.cylara.identity.network.requests.UpdateProfileOperation
import com.cylara.identity.network.requests.createProfileRequestJsonForEmail
import com.cylara.identity.network.requests.createProfileRequestJsonForThirdParty
import com.cylara.identity.network.responses.Profile
import com.cylara.identity.network.responses.Session
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.HttpStatement
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import io.ktor.http.takeFrom
import io.ktor.utils.io.readUTF8Line
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Each override maps to one endpoint; the three third-party providers share the same code apart
 * from the ThirdPartyType constant and, for Apple, the email field.
 */
internal class IdmMobileApiImpl : IdmApiImpl(), IdmMobileApi {
    /**
     * Dependencies come from Koin's inject delegate, so each is looked up lazily on first access
     * rather than at construction, and a missing definition only fails when a request first
     * touches it.
     */
    private val client: HttpClient by inject()
    private val context: IDMContext by inject()
    /**
     * The logger is requested with the parameter "IdmApi", which the Koin definition receives
     * through parametersOf.
     */
    private val logger: Logger by inject { parametersOf("IdmApi") }

    override suspend fun register(
        email: String,
        password: String,
        firstName: String?,
        lastName: String?,
        gender: String?,
        yearOfBirth: Int?,
        zipCode: String?
    ): IDMResponse<Unit, RegisterError> {
        // safeApiCall receives the class logger and the request block; every public method wraps
        // its request this way.
        return safeApiCall(logger) {
            val requestBuilder = HttpRequestBuilder()
            requestBuilder.frUrl("api/2020-10/profile/email/register")
            requestBuilder.method = HttpMethod.Post
            requestBuilder.body = createProfileRequestJsonForEmail(email, password, email, gender, yearOfBirth, firstName, lastName, zipCode)
            requestBuilder.contentType(ContentType.Application.Json)
            requestBuilder.addHeaders(getCommonHeaders())
            val response: HttpResponse = HttpStatement(requestBuilder, client).execute()
            // The block ignores the JSON, so a successful registration carries only the
            // transaction reference, and any non-200 result code becomes a ServerError instead.
            processResponse(response) { }
        }
    }

    override suspend fun getSession(email: String, password: String, vppaOptIn: Boolean): IDMResponse<Session, SessionError> {
        return safeApiCall(logger) {
            val requestBuilder = HttpRequestBuilder()
            requestBuilder.frUrl("api/2020-10/profile/email/session")
            // Credentials and the opt-in flag travel only in the headers built by
            // getSessionHeaders; this GET has no body.
            requestBuilder.method = HttpMethod.Get
            requestBuilder.addHeaders(getSessionHeaders(email, password, vppaOptIn))
            val response: HttpResponse = HttpStatement(requestBuilder, client).execute()
            processSessionResponse(response)
        }
    }

    override suspend fun registerGoogle(
        idToken: String,
        firstName: String?,
        lastName: String?,
        gender: String?,
        yearOfBirth: Int?,
        zipCode: String?
    ): IDMResponse<Profile, RegisterError> {
        val type = ThirdPartyType.GOOGLE

        return safeApiCall(logger) {
            val requestBuilder = HttpRequestBuilder()
            // The registration path comes from the ThirdPartyType, so the Google, Facebook and
            // Apple registrations differ only in the constant chosen at the top of each method.
            requestBuilder.frUrl(type.getGetRegistrationUrlPath())
            requestBuilder.method = HttpMethod.Post
            requestBuilder.addHeaders(getThirdPartyRegisterHeaders(type, idToken))
            // Google and Facebook send no email field; the provider's idToken is carried in the
            // headers, not the body.
            requestBuilder.body = createProfileRequestJsonForThirdParty(gender = gender, birthYear = yearOfBirth, firstName = firstName, lastName = lastName, zipCode = zipCode)
            requestBuilder.contentType(ContentType.Application.Json)
            val response: HttpResponse = HttpStatement(requestBuilder, client).execute()
            processProfileResponse(response)
        }
    }

    override suspend fun getSessionGoogle(idToken: String, vppaOptIn: Boolean): IDMResponse<Session, SessionError> {
        val type = ThirdPartyType.GOOGLE

        return safeApiCall(logger) {
            val requestBuilder = HttpRequestBuilder()
            // As with registration, the session path comes from the ThirdPartyType, and the
            // idToken and opt-in flag go in the headers of a bodyless GET.
            requestBuilder.frUrl(type.getGetSessionUrlPath())
            requestBuilder.method = HttpMethod.Get
            requestBuilder.addHeaders(getThirdPartyGetSessionHeaders(type, idToken, vppaOptIn))
            val response: HttpResponse = HttpStatement(requestBuilder, client).execute()
            processSessionResponse(response)
        }
    }

    override suspend fun registerFacebook(
        idToken: String,
        firstName: String?,
        lastName: String?,
        gender: String?,
        yearOfBirth: Int?,
        zipCode: String?
    ): IDMResponse<Profile, RegisterError> {
        val type = ThirdPartyType.FACEBOOK

        return safeApiCall(logger) {
            val requestBuilder = HttpRequestBuilder()
            requestBuilder.frUrl(type.getGetRegistrationUrlPath())
            requestBuilder.method = HttpMethod.Post
            requestBuilder.addHeaders(getThirdPartyRegisterHeaders(type, idToken))
            requestBuilder.body = createProfileRequestJsonForThirdParty(gender = gender, birthYear = yearOfBirth, firstName = firstName, lastName = lastName, zipCode = zipCode)
            requestBuilder.contentType(ContentType.Application.Json)
            val response: HttpResponse = HttpStatement(requestBuilder, client).execute()
            processProfileResponse(response)
        }
    }

    override suspend fun getSessionFacebook(idToken: String, vppaOptIn: Boolean): IDMResponse<Session, SessionError> {
        val type = ThirdPartyType.FACEBOOK

        return safeApiCall(logger) {
            val requestBuilder = HttpRequestBuilder()
            requestBuilder.frUrl(type.getGetSessionUrlPath())
            requestBuilder.method = HttpMethod.Get
            requestBuilder.addHeaders(getThirdPartyGetSessionHeaders(type, idToken, vppaOptIn))
            val response: HttpResponse = HttpStatement(requestBuilder, client).execute()
            processSessionResponse(response)
        }
    }

    override suspend fun registerApple(
        idToken: String,
        email: String?,
        firstName: String?,
        lastName: String?,
        gender: String?,
        yearOfBirth: Int?,
        zipCode: String?
    ): IDMResponse<Profile, RegisterError> {
        val type = ThirdPartyType.APPLE

        return safeApiCall(logger) {
            val requestBuilder = HttpRequestBuilder()
            requestBuilder.frUrl(type.getGetRegistrationUrlPath())
            requestBuilder.method = HttpMethod.Post
            requestBuilder.addHeaders(getThirdPartyRegisterHeaders(type, idToken))
            // Unlike the other providers, Apple passes the optional email, given positionally as
            // the first argument, into the profile body.
            requestBuilder.body = createProfileRequestJsonForThirdParty(email, gender, yearOfBirth, firstName, lastName, zipCode)
            requestBuilder.contentType(ContentType.Application.Json)
            val response: HttpResponse = HttpStatement(requestBuilder, client).execute()
            processProfileResponse(response)
        }
    }

    override suspend fun getSessionApple(idToken: String, vppaOptIn: Boolean): IDMResponse<Session, SessionError> {
        val type = ThirdPartyType.APPLE

        return safeApiCall(logger) {
            val requestBuilder = HttpRequestBuilder()
            requestBuilder.frUrl(type.getGetSessionUrlPath())
            requestBuilder.method = HttpMethod.Get
            requestBuilder.addHeaders(getThirdPartyGetSessionHeaders(type, idToken, vppaOptIn))
            val response: HttpResponse = HttpStatement(requestBuilder, client).execute()
            processSessionResponse(response)
        }
    }

    override suspend fun getProfile(): IDMResponse<Profile, ProfileError> {
        return safeApiCall(logger) {
            val requestBuilder = HttpRequestBuilder()
            requestBuilder.frUrl("api/2021-08/profile")
            requestBuilder.method = HttpMethod.Get
            // true selects the GET variant of the profile headers; updateProfile calls the same
            // builder with false and the current revision.
            requestBuilder.addHeaders(getProfileHeaders(true))
            val response: HttpResponse = HttpStatement(requestBuilder, client).execute()
            processProfileResponse(response)
        }
    }

    override suspend fun updateProfile(updateOperations: List<UpdateProfileOperation>, currentRev: String): IDMResponse<Profile, ProfileError> {
        return safeApiCall(logger) {
            val requestBuilder = HttpRequestBuilder()
            requestBuilder.frUrl("api/2021-08/profile")
            requestBuilder.method = HttpMethod.Patch
            // currentRev is handed only to the header builder, not to the body.
            requestBuilder.addHeaders(getProfileHeaders(isForGet = false, currentRev))
            requestBuilder.contentType(ContentType.Application.Json)
            // The operations list is serialized as a JSON array with the shared format instance,
            // and the PATCH reply is parsed as a full Profile.
            requestBuilder.body = format.encodeToString(updateOperations)
            val response: HttpResponse = HttpStatement(requestBuilder, client).execute()
            processProfileResponse(response)
        }
    }

    override suspend fun sendPasswordResetEmail(email: String): IDMResponse<Unit, SendPasswordResetEmailError> {
        return safeApiCall(logger) {
            val requestBuilder = HttpRequestBuilder()
            requestBuilder.frUrl("api/2021-08/password/reset")
            requestBuilder.method = HttpMethod.Post
            requestBuilder.addHeaders(getCommonHeaders())
            // The three password-reset calls all POST to the same path with the same headers;
            // within this class only the body tells them apart.
            requestBuilder.header("idmVersion", "v2")
            requestBuilder.header("Accept-Language", "en")
            requestBuilder.contentType(ContentType.Application.Json)
            requestBuilder.body = "{\"input\":{\"queryFilter\":${JsonPrimitive("mail eq \"$email\"")}}}"
            val response: HttpResponse = HttpStatement(requestBuilder, client).execute()
            processResponse(response) { }
        }
    }

    override suspend fun getPasswordResetToken(token: String, code: String): IDMResponse<String, GetPasswordResetTokenError> {
        return safeApiCall(logger) {
            val requestBuilder = HttpRequestBuilder()
            requestBuilder.frUrl("api/2021-08/password/reset")
            requestBuilder.method = HttpMethod.Post
            requestBuilder.addHeaders(getCommonHeaders())
            requestBuilder.header("idmVersion", "v2")
            requestBuilder.header("Accept-Language", "en")
            requestBuilder.contentType(ContentType.Application.Json)
            // trimIndent strips the leading newline and the indentation of the raw string, leaving
            // a single-line JSON object; token and code are wrapped in JsonPrimitive so they are
            // emitted as escaped JSON strings.
            requestBuilder.body = """
                {"token":${JsonPrimitive(token)},"input":{"code": ${JsonPrimitive(code)}}}
            """.trimIndent()
            val response: HttpResponse = HttpStatement(requestBuilder, client).execute()
            // On result code 200 the whole envelope is handed to PasswordResetTokenExtractor,
            // whose String becomes the payload of ServerOk.
            processResponse(response) { PasswordResetTokenExtractor(it) }
        }
    }

    override suspend fun createNewPassword(token: String, code: String, password: String): IDMResponse<Session, SessionError> {
        return safeApiCall(logger) {
            val requestBuilder = HttpRequestBuilder()
            requestBuilder.frUrl("api/2021-08/password/reset")
            requestBuilder.method = HttpMethod.Post
            requestBuilder.addHeaders(getCommonHeaders())
            requestBuilder.header("idmVersion", "v2")
            requestBuilder.header("Accept-Language", "en")
            requestBuilder.contentType(ContentType.Application.Json)
            // Same shape as the token step with the new password added; the reply is treated as a
            // login and parsed through processSessionResponse.
            requestBuilder.body = """
                {"token":${JsonPrimitive(token)},"input":{"password":${JsonPrimitive(password)}, "code": ${JsonPrimitive(code)}}}
            """.trimIndent()
            val response: HttpResponse = HttpStatement(requestBuilder, client).execute()
            processSessionResponse(response)
        }
    }

    /**
     * Used by the third-party registrations and the profile calls: on success the envelope is
     * converted with getProfile.
     */
    private suspend fun processProfileResponse(response: HttpResponse): Response<Profile> {
        return processResponse(response) { it.getProfile() }
    }

    /**
     * A 200 envelope must yield both a profile and a token id, which are passed to
     * handleSessionResult, whose value becomes the payload.
     */
    private suspend fun processSessionResponse(response: HttpResponse): IDMResponse<Session, SessionError> {
        return processResponse(response) {
            val profile = it.getProfile()
            // The block runs inside the try of processResponse, so a reply without a token id
            // throws here and ends as ResponseFormatError rather than leaving this method.
            val tokenId = it.getTokenId()!!
            handleSessionResult(profile, tokenId)
        }
    }

    // Reads the IDM envelope: the "result" code decides between the payload and a server error.
    private suspend fun <T : Any> processResponse(
        response: HttpResponse,
        block: (JsonElement) -> T,
    ): Response<T> {
        return try {
            // The HTTP status is checked before the body is read: any status other than 200 gives
            // NetworkError, even if the body holds a valid envelope with its own result code.
            if (response.status.value != 200) {
                NetworkError(Exception("arst"))
            } else {
                // Only the first UTF-8 line of the body is read and parsed, so the envelope must
                // arrive as one line of JSON; a null line, malformed JSON or a missing "result"
                // object throws and is turned into ResponseFormatError below.
                val jsonElement = format.parseToJsonElement(response.content.readUTF8Line()!!)
                val resultMap = jsonElement.jsonObject["result"]!!.jsonObject
                val resultCode = resultMap.getValue("code").jsonPrimitive.int
                // idm_tx_ref is required on both success and error replies; without it the
                // response is treated as malformed even when the result code is 200.
                val txRef = jsonElement.jsonObject["idm_tx_ref"]!!.jsonPrimitive.content

                // The result code inside the envelope is separate from the HTTP status; for
                // example, an HTTP 200 carrying
                // {"result":{"code":401,"message":...,"description":...},"idm_tx_ref":"t1"} gives
                // ServerError with code 401, idmTxRef t1 and an errorType derived from the
                // description text.
                if (resultCode != 200) {
                    val resultMessage = resultMap.getValue("message").jsonPrimitive.content
                    val resultDescription = resultMap.getValue("description").jsonPrimitive.content

                    ServerError(
                        errorType = serverErrorTypeFromDescription(resultDescription),
                        idmTxRef = txRef,
                        code = resultCode,
                        message = resultMessage,
                        description = resultDescription
                    )
                } else {
                    // block runs only for result code 200, and any exception it throws is caught
                    // by the same handler.
                    ServerOk(txRef, block(jsonElement))
                }
            }
        } catch (ex: Exception) {
            // Every Exception from parsing or from block lands here, with the cause kept in
            // ResponseFormatError.
            ResponseFormatError(ex)
        }
    }

    /**
     * Copies scheme, host, port and the rest from context.forgeRockUrl, then overwrites the path,
     * so any path on the base URL is dropped and each endpoint passes its full path.
     */
    private fun HttpRequestBuilder.frUrl(path: String) {
        url {
            takeFrom(context.forgeRockUrl)
            encodedPath = path
        }
    }
}
