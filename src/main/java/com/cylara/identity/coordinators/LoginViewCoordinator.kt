/*
 * Drives the login screen: it checks email and password input, runs login, registration and logout
 * calls, and publishes each result as a StateFlow. The update functions work synchronously. Each
 * one turns a raw string into a validation state. The suspend functions first set uiState to
 * Loading and pass an IdmApi lambda to IdmRepository. They then turn ServerError, ServerOk or any
 * other response into Error or Success, and on success they give the profile to
 * UserAuthenticationCoordinator first. Email-address checks go through ZeroBounce with a cache
 * held per instance, and email registration runs that check inside its register lambda.
 */
package com.cylara.identity.coordinators

import co.touchlab.kermit.Logger
import com.cylara.identity.IdentityKoinComponent
import com.cylara.identity.helpers.PasswordValidation
import com.cylara.identity.helpers.PasswordValidationResponse
import com.cylara.identity.mparticle.params.AuthenticationEventParams
import com.cylara.identity.mparticle.params.SignInType
import com.cylara.identity.mparticle.params.SignOutEventParams
import com.cylara.identity.network.IdmApi
import com.cylara.identity.network.Response
import com.cylara.identity.network.ServerError
import com.cylara.identity.network.ServerErrorType
import com.cylara.identity.network.ServerOk
import com.cylara.identity.network.ZeroBounceApi
import com.cylara.identity.network.responses.Session
import com.cylara.identity.network.responses.isValid
import com.cylara.identity.repository.IdmRepository
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf

/**
 * All state lives on the instance, and the Koin dependencies declared with by inject() are
 * resolved lazily on first access.
 */
class LoginViewCoordinator : IdentityKoinComponent {
    /**
     * Loading and Error states also carry a LoginState, so the last known login state is kept
     * while a request runs or after it fails.
     */
    private val _state = MutableStateFlow<LoginUiState>(LoginUiState.Success(LoginState.NeedsLogin))
    /**
     * Loading doubles as the "nothing typed" state, because the update functions map an empty
     * email back to it.
     */
    private val _emailState = MutableStateFlow<EmailValidationState>(EmailValidationState.Loading)
    private val _emailStateLogin = MutableStateFlow<EmailValidationStateLogin>(EmailValidationStateLogin.Loading)
    /**
     * Both password flows start from the result for an empty password and an empty email, so a
     * collector gets a PasswordValidationResponse before any input arrives.
     */
    private val _passwordState = MutableStateFlow(PasswordValidation.validatePassword("", ""))
    private val _passwordStateLogin = MutableStateFlow(PasswordValidation.validatePassword("", ""))
    private val simpleEmailRegex = Regex("^[A-Za-z0-9._%+'-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$")

    val uiState: StateFlow<LoginUiState> get() = _state
    val passwordState: StateFlow<PasswordValidationResponse> get() = _passwordState
    val passwordStateLogin: StateFlow<PasswordValidationResponse> get() = _passwordStateLogin

    val emailState: StateFlow<EmailValidationState> get() = _emailState
    val emailStateLogin: StateFlow<EmailValidationStateLogin> get() = _emailStateLogin

    /**
     * Same rules as updateEmailFormatOnly, but it writes the login-screen flow and its state type;
     * for example, "user@" gives NotEmail.
     */
    fun updateEmailLogin(email: String) {
        _emailStateLogin.value = when {
            email.isEmpty() -> EmailValidationStateLogin.Loading
            simpleEmailRegex.matches(email) -> EmailValidationStateLogin.IsEmail
            else -> EmailValidationStateLogin.NotEmail
        }
    }

    /**
     * The result depends on the email too, but it is recomputed only when this is called, so a
     * later email change shows only after another call.
     */
    fun updatePassword(password: String, email: String) {
        _passwordState.value = PasswordValidation.validatePassword(password, email)
    }

    fun updatePasswordLogin(password: String, email: String) {
        _passwordStateLogin.value = PasswordValidation.validatePassword(password, email)
    }

    fun updateEmailFormatOnly(email: String) {
        _emailState.value = when {
            email.isEmpty() -> EmailValidationState.Loading
            simpleEmailRegex.matches(email) -> EmailValidationState.IsEmail
            else -> EmailValidationState.NotEmail
        }
    }

    /**
     * Keeps three outcomes apart: the service accepted the address, the call failed, or the
     * service rejected it, in which case its status string, possibly null, is kept.
     */
    private sealed class ZeroBounceResult {
        object Valid : ZeroBounceResult()
        object Error : ZeroBounceResult()
        data class Invalid(val status: String?) : ZeroBounceResult()
    }

    private val validationEmailCache = mutableMapOf<String, ZeroBounceResult>()
    private val zeroBounceApi: ZeroBounceApi by inject()
    private val logger: Logger by inject { parametersOf("LoginViewCoordinator") }

    /** Forwards the validation of the given `email` to ZeroBounce, caching the result. */
    private suspend fun validateEmail(email: String): ZeroBounceResult {
        // Only answers from the service are cached; failed calls are retried next time.
        validationEmailCache[email]?.let { return it }
        // A thrown exception is logged and returned as Error, unless the caller was cancelled.
        // Callers treat Error like Valid, so an unavailable service never stops login or
        // registration.
        return try {
            val status = zeroBounceApi.validate(emailAddress = email)
            // isValid is an extension on the service response; the raw status is kept only for
            // rejected addresses.
            val result = if (status.isValid) {
                ZeroBounceResult.Valid
            } else {
                ZeroBounceResult.Invalid(status = status.status)
            }
            validationEmailCache[email] = result
            result
        } catch (e: Exception) {
            // catch (e: Exception) also catches CancellationException, so this check runs first
            // and rethrows it when the coroutine is cancelled.
            currentCoroutineContext().ensureActive()
            logger.e(e) { "Zero Bounce call failed" }
            ZeroBounceResult.Error
        }
    }

    // ---------- Authentication flow wrappers ----------

    private val authCoordinator: UserAuthenticationCoordinator by inject()
    private val idmRepository: IdmRepository by inject()

    /**
     * block is an IdmApi extension lambda that the repository runs; its Response<*> result is
     * examined below.
     */
    private suspend fun loginAny(
        signInType: SignInType,
        authParams: AuthenticationEventParams,
        vppaOptIn: Boolean,
        block: suspend IdmApi.() -> Response<*>,
    ) {
        // Loading always carries NeedsLogin here, whatever the previous login state was.
        _state.value = LoginUiState.Loading(LoginState.NeedsLogin)

        val response = idmRepository.loginAny(signInType, authParams, vppaOptIn, block)
        when (response) {
            is ServerError -> {
                _state.value = LoginUiState.Error(LoginState.NeedsLogin, response.errorType)
            }

            is ServerOk -> {
                // The cast assumes the ServerOk result is a Session; any other type throws
                // ClassCastException here.
                val session = response.result as Session
                // authCoordinator is updated before the state changes, so collectors see LoggedIn
                // only after it knows the profile.
                authCoordinator.login(session.profile)
                _state.value = LoginUiState.Success(LoginState.LoggedIn(session.profile))
            }

            else -> {
                // Any Response that is neither ServerError nor ServerOk becomes a generic error,
                // keeping the current loginState.
                _state.value = LoginUiState.Error(_state.value.loginState, ServerErrorType.Other)
            }
        }
    }

    /**
     * The trailing lambda passed to the repository sets Success(Registered) when the repository
     * runs it; a later Error then keeps Registered, because it reads the current loginState.
     */
    private suspend fun registerAny(
        signInType: SignInType,
        authParams: AuthenticationEventParams,
        vppaOptIn: Boolean,
        registerBlock: suspend IdmApi.() -> Response<*>,
        loginBlock: suspend IdmApi.() -> Response<*>,
    ) {
        // Unlike loginAny, Loading keeps the loginState already held rather than resetting it to
        // NeedsLogin.
        _state.value = LoginUiState.Loading(_state.value.loginState)

        val response =
            idmRepository.registerAny(signInType, authParams, vppaOptIn, registerBlock, loginBlock) {
                // Marks the account as registered
                _state.value = LoginUiState.Success(LoginState.Registered)
            }
        when (response) {
            is ServerError -> {
                logger.e { "Server Error: ${response.description}" }
                logger.e { response.message }

                // Besides the error state, an existing account also moves emailState to
                // EmailExists, which stays until updateEmailFormatOnly runs again.
                if (response.errorType is ServerErrorType.UserExists) {
                    // Inform the UI that our email is going to need to change.
                    _emailState.value = EmailValidationState.EmailExists
                }
                _state.value = LoginUiState.Error(_state.value.loginState, response.errorType)
            }

            is ServerOk -> {
                val session = response.result as Session
                authCoordinator.login(session.profile)
                _state.value = LoginUiState.Success(LoginState.LoggedIn(session.profile))
            }

            else -> {
                logger.e { "Unknown Error: $response" }
                _state.value = LoginUiState.Error(_state.value.loginState, ServerErrorType.Other)
            }
        }
    }

    // ---------- Email + Password ----------

    suspend fun login(
        email: String,
        password: String,
        authParams: AuthenticationEventParams,
        vppaOptIn: Boolean,
    ) {
        loginAny(SignInType.Email, authParams, vppaOptIn) { getSession(email, password, vppaOptIn) }
    }

    /** Checks only the format of the given email address. */
    fun updateEmail(email: String) = updateEmailFormatOnly(email)

    /** Validates the email address through ZeroBounce. */
    suspend fun remoteEmailCheck(email: String) {
        // The previous loginState is kept during the check, but the result below replaces it with
        // NeedsLogin even when the user was LoggedIn.
        _state.value = LoginUiState.Loading(_state.value.loginState)

        // The same string gives a cached result here and in register, so a check made before
        // registration costs no second service call.
        val result = validateEmail(email)

        // Send zero bounce error back
        _state.value = when (result) {
            is ZeroBounceResult.Invalid -> {
                LoginUiState.Error(
                    _state.value.loginState, ServerErrorType.InvalidEmail(result.status))
            }

            else -> {
                // Valid and Error both land here, so an unavailable service still reports Success;
                // only Invalid, for example with a null status, gives InvalidEmail(null).
                LoginUiState.Success(LoginState.NeedsLogin)
            }
        }
    }

    suspend fun register(
        authParams: AuthenticationEventParams,
        email: String,
        password: String,
        firstName: String? = null,
        lastName: String? = null,
        gender: String? = null,
        yearOfBirth: Int? = null,
        zipCode: String? = null,
        vppaOptIn: Boolean = false,
    ) {
        // For email accounts, registerBlock checks the address before it calls the server, and
        // loginBlock signs in with the same email and password.
        registerAny(
            signInType = SignInType.Email,
            authParams = authParams,
            vppaOptIn = vppaOptIn,
            registerBlock = {
                val result = validateEmail(email)
                // Bubble up Zero Bounce error if the result is invalid
                if (result is ZeroBounceResult.Invalid) {
                    // A rejected address becomes a ServerError with code 403. registerAny then
                    // logs it and shows InvalidEmail, and no register request is sent.
                    ServerError(
                        ServerErrorType.InvalidEmail(result.status),
                        "none",
                        403,
                        "Zero Bounce validation failed",
                        "Zero Bounce validation failed",
                    )
                } else {
                    // Inside the IdmApi receiver lambda this call goes to IdmApi's register, not
                    // to this class's register.
                    register(email, password, firstName, lastName, gender, yearOfBirth, zipCode)
                }
            },
            loginBlock = { getSession(email, password, vppaOptIn) },
        )
    }

    // ---------- Google ----------

    suspend fun registerGoogle(
        authParams: AuthenticationEventParams,
        idToken: String,
        firstName: String?,
        lastName: String?,
        gender: String?,
        yearOfBirth: Int?,
        zipCode: String?,
        vppaOptIn: Boolean,
    ) {
        // Here too the calls inside the lambdas go to IdmApi's Google methods through the lambda
        // receiver.
        registerAny(
            signInType = SignInType.Google,
            authParams = authParams,
            vppaOptIn = vppaOptIn,
            registerBlock = {
                registerGoogle(idToken, firstName, lastName, gender, yearOfBirth, zipCode)
            },
            loginBlock = { getSessionGoogle(idToken, vppaOptIn) },
        )
    }

    // ---------- Facebook ------------------
    suspend fun registerFacebook(
        authParams: AuthenticationEventParams,
        idToken: String,
        firstName: String?,
        lastName: String?,
        gender: String?,
        yearOfBirth: Int?,
        zipCode: String?,
        vppaOptIn: Boolean,
    ) {
        // The Facebook token is passed as tokenForBusiness, and the same idToken is used for the
        // follow-up session request.
        registerAny(
            signInType = SignInType.Facebook,
            authParams = authParams,
            vppaOptIn = vppaOptIn,
            registerBlock = {
                registerFacebook(
                    tokenForBusiness = idToken,
                    firstName = firstName,
                    lastName = lastName,
                    gender = gender,
                    yearOfBirth = yearOfBirth,
                    zipCode = zipCode,
                )
            },
            loginBlock = { getSessionFacebook(idToken, vppaOptIn) },
        )
    }

    // ---------- Apple ----------

    suspend fun registerApple(
        authParams: AuthenticationEventParams,
        idToken: String,
        email: String?,
        firstName: String?,
        lastName: String?,
        gender: String?,
        yearOfBirth: Int?,
        zipCode: String?,
        vppaOptIn: Boolean,
    ) {
        // Apple is the only social flow that passes an email, which may be null.
        registerAny(
            signInType = SignInType.Apple,
            authParams = authParams,
            vppaOptIn = vppaOptIn,
            registerBlock = {
                registerApple(
                    idToken,
                    email = email,
                    firstName = firstName,
                    lastName = lastName,
                    gender = gender,
                    yearOfBirth = yearOfBirth,
                    zipCode = zipCode,
                )
            },
            loginBlock = { getSessionApple(idToken, vppaOptIn) },
        )
    }

    // ---------- Logout ----------

    suspend fun softLogout(eventParams: SignOutEventParams) {
        // The steps run in order: repository logout, then the auth coordinator, then the state
        // reset; if an earlier call throws, the later steps do not run.
        idmRepository.logout(eventParams)
        authCoordinator.logout()
        // After hitting Logout API, update coordinator to NeedsLogin state
        _state.value = LoginUiState.Success(LoginState.NeedsLogin)
    }
}
