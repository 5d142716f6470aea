package com.cylara.identity

import co.touchlab.kermit.Logger
import com.cylara.identity.configuration.RemoteConfigDataSource
import com.cylara.identity.configuration.RemoteConfigDataSourceCommon
import com.cylara.identity.coordinators.CreateNewPasswordCoordinator
import com.cylara.identity.coordinators.LoginViewCoordinator
import com.cylara.identity.coordinators.ResetPasswordCoordinator
import com.cylara.identity.coordinators.ThirdPartyAuthCoordinator
import com.cylara.identity.coordinators.UserAuthenticationCoordinator
import com.cylara.identity.mparticle.MParticleLogger
import com.cylara.identity.network.IdmApi
import com.cylara.identity.network.IdmMobileApiImpl
import com.cylara.identity.network.IdmMobileClientConfig
import com.cylara.identity.network.IdmStorageImpl
import com.cylara.identity.network.ZeroBounceMobileApiImpl
import com.cylara.identity.repository.IdmRepositoryImpl
import io.ktor.client.HttpClient
import org.koin.core.qualifier.named
import com.cylara.identity.network.IdmMobileApi
import com.cylara.identity.network.IdmStorage
import com.cylara.identity.network.ZeroBounceApi
import com.cylara.identity.repository.IdmRepository
import org.koin.core.Koin
import org.koin.core.KoinApplication
import org.koin.core.module.Module
import org.koin.core.module.dsl.factoryOf
import org.koin.core.parameter.parametersOf
import org.koin.dsl.KoinAppDeclaration
import org.koin.dsl.koinApplication
import org.koin.dsl.module

fun requireIdentityKoin(): Koin {
    // Throws until startIdentitySdk has stored the SDK's Koin application.
    return IdentityKoinCoordinator.get() ?: error("IdentitySDK has not been started")
}

// Builds the Koin application from the caller's declaration plus the platform and core modules.
fun initKoin(appDeclaration: KoinAppDeclaration = {}): KoinApplication = koinApplication {
    // Caller declarations run before the SDK modules are added.
    appDeclaration()
    modules(platformModule, coreModule)
}

// Provides a Logger; an optional tag parameter prefixes log lines with the SDK version.
fun kermitModule(baseLogger: Logger): Module = module {
    factory<Logger> { (tag: String?) ->
        if (tag != null)
            // For tag "IdmApi" the prefix reads "[IDM-<version>] IdmApi", with the version read
            // when each Logger is created.
            baseLogger.withTag("[IDM-${SharedIdentitySDK.version}] $tag")
        else
            baseLogger
    }
}

// Core data layer
private val coreModule = module {
    // The helper keeps identity data in the encrypted store and flags in the plain one, and logs
    // through its own SDK-version-tagged logger.
    single<SharedSettingsHelper> {
        SharedSettingsHelper(get(named("encryptedSettings")), get(named("unencryptedSettings")), get<RemoteConfigDataSource>())
    }
    single<IdmStorage> { IdmStorageImpl() }
    single<HttpClient> { HttpClient(IdmMobileClientConfig) }
    single<IdmMobileApi> { IdmMobileApiImpl() }
    // IdmApi is built from IdmMobileApi, which carries the tagged logger.
    single<IdmApi> { get<IdmMobileApi>() }
    single<ZeroBounceApi> { ZeroBounceMobileApiImpl() }
    single<UserAuthenticationCoordinator> { UserAuthenticationCoordinator() }
    single<MParticleLogger> {
        MParticleLogger(get(), get(), get(), get())
    }
    // Factories give a new instance per lookup, unlike the singles above, which are shared for the
    // whole application.
    factory<IdmRepository> { IdmRepositoryImpl() }
    factoryOf(::LoginViewCoordinator)
    factoryOf(::ThirdPartyAuthCoordinator)
    factoryOf(::ResetPasswordCoordinator)
    factoryOf(::CreateNewPasswordCoordinator)
    factoryOf(::RemoteConfigDataSource)
    factory<RemoteConfigDataSourceCommon> { get<RemoteConfigDataSource>() }
}
