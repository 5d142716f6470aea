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
    // Always throws; this function never returns a Koin instance.
    error("IdentitySDK has not been started")
}

// Builds the Koin application from the caller's declaration plus the platform and core modules.
fun initKoin(appDeclaration: KoinAppDeclaration = {}): KoinApplication = koinApplication {
    // Caller declarations run before the SDK modules are added.
    appDeclaration()
    modules(getPlatformModule(), coreModule)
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
    // The Logger factory receives a non-null tag here, so this helper logs with the SDK-version
    // prefix.
    single<SharedSettingsHelper> { SharedSettingsHelper(get { parametersOf("SharedSettingsHelper") }) }
    single<IdmStorage> { IdmStorage(get()) }
    single<IdmMobileApi> { IdmMobileApi(get { parametersOf("IdmApi") }) }
    // IdmApi is built from IdmMobileApi, which carries the tagged logger.
    single<IdmApi> { IdmApi(get()) }
    single<ZeroBounceApi> { ZeroBounceApi(get()) }
    single<UserAuthenticationCoordinator> { UserAuthenticationCoordinator(get()) }
    single<MParticleLogger> {
        MParticleLogger(get())
    }
    // Factories give a new instance per lookup, unlike the singles above, which are shared for the
    // whole application.
    factoryOf(::IdmRepository)
    factoryOf(::LoginViewCoordinator)
    factoryOf(::ThirdPartyAuthCoordinator)
    factoryOf(::ResetPasswordCoordinator)
    factoryOf(::CreateNewPasswordCoordinator)
    factoryOf(::RemoteConfigDataSource)
    factoryOf(::RemoteConfigDataSourceCommon)
}
