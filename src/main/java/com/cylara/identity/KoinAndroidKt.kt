/*
 * Builds the Koin dependency graph for the identity SDK on Android. `platformModule` registers two
 * `Settings` stores that share one type and are told apart by name: one backed by encrypted shared
 * preferences, one by plain private preferences. It also registers factories that build a fresh
 * view model on every request. `startIdentitySdk` starts Koin with the host app's context, a
 * logging module and singletons taken from the supplied config, then hands the resulting instance
 * to `IdentityKoinCoordinator`.
 */
package com.cylara.identity

import android.content.Context
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import co.touchlab.kermit.Logger
import com.cylara.identity.analytics.DefaultIdentityEventDispatcher
import com.cylara.identity.config.IdentityConfig
import com.cylara.identity.configuration.RemoteConfigProvider
import com.cylara.identity.coordinators.LoginViewCoordinator
import com.cylara.identity.coordinators.ThirdPartyAuthCoordinator
import com.cylara.identity.coordinators.UserAuthenticationCoordinator
import com.cylara.identity.mparticle.EventLogger
import com.cylara.identity.mparticle.MParticleLogger
import com.cylara.identity.viewmodels.CompleteProfileViewModel
import com.cylara.identity.viewmodels.CreateNewPasswordViewModel
import com.cylara.identity.viewmodels.CreateProfileWithEmailViewModel
import com.cylara.identity.viewmodels.LoginViewModel
import com.cylara.identity.viewmodels.ResetPasswordViewModel
import com.cylara.identity.viewmodels.ThirdPartyCreateProfileViewModel
import com.cylara.identity.viewmodels.WhatsIncludedViewModel
import com.cylara.identity.vppa.DefaultIdentityVPPA
import com.facebook.CallbackManager
import com.russhwolf.settings.Settings
import com.russhwolf.settings.SharedPreferencesSettings
import org.koin.android.ext.koin.androidContext
import org.koin.core.qualifier.named
import org.koin.dsl.module

internal val platformModule = module {
    // Keys are encrypted with AES256-SIV, which is deterministic, so lookup by key still works;
    // values use AES256-GCM under a keystore-backed master key. Callers must inject this store
    // with the `encryptedSettings` qualifier.
    single<Settings>(named("encryptedSettings")) {
        SharedPreferencesSettings(
            EncryptedSharedPreferences.create(
                get<Context>(),
                "identitySdkEncryptedPrefs",
                MasterKey.Builder(get<Context>())
                    .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                    .build(),
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            )
        )
    }
    // This binding has the same `Settings` type as the encrypted store, so an injection without a
    // qualifier cannot pick between them. `MODE_PRIVATE` limits the file to this app.
    single<Settings>(named("unencryptedSettings")) {
        SharedPreferencesSettings(
            get<Context>().getSharedPreferences("identitySdkPrefs", Context.MODE_PRIVATE)
        )
    }
    // Because this is a factory, each `LoginViewModel` gets its own `CallbackManager` rather than
    // a shared one.
    factory<CallbackManager> { CallbackManager.Factory.create() }
    // Each `get` resolves when Koin builds the view model, so a missing binding fails at that
    // point, not at startup.
    factory { LoginViewModel(get<LoginViewCoordinator>(), get<ThirdPartyAuthCoordinator>(), get<MParticleLogger>(), get<CallbackManager>()) }
    // The dispatcher and VPPA are built here directly, so other Koin modules cannot replace them.
    factory { CreateProfileWithEmailViewModel(DefaultIdentityEventDispatcher(), DefaultIdentityVPPA()) }
    factory { CompleteProfileViewModel() }
    factory { ThirdPartyCreateProfileViewModel() }
    factory { WhatsIncludedViewModel() }
    factory { ResetPasswordViewModel() }
    factory { CreateNewPasswordViewModel() }
}

fun startIdentitySdk(
    context: Context,
    baseLogger: Logger,
    eventLogger: EventLogger,
    platformConfigs: IdentityConfig,
    remoteConfigProvider: RemoteConfigProvider
) {
    IdentityKoinCoordinator.set(initKoin {
        // This must be set so that `get<Context>()` in the `AndroidDeviceContext` and settings
        // bindings can resolve.
        androidContext(context)
        modules(
            kermitModule(baseLogger),
            module {
                // The destructuring takes the first four components of `IdentityConfig` in
                // declaration order.
                val (client, site, deployment, authEnvironment) = platformConfigs
                // Falls back to the SDK client type when the Google config has none
                val idmContext = IDMContext(
                    client,
                    site,
                    deployment,
                    authEnvironment,
                    platformConfigs.authentication.google.clientType ?: "identity_sdk"
                )
                single<DeviceContext> { AndroidDeviceContext(get<Context>()) }
                // These values are captured when the module is defined, so every injection
                // receives the same objects.
                single { idmContext }
                single { eventLogger }
                single { remoteConfigProvider }
                single { platformConfigs.authentication }
                single { platformConfigs.links }
            }
        )
    })
}
