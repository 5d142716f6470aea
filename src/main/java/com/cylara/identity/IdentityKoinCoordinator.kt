package com.cylara.identity

import org.koin.core.Koin
import org.koin.core.KoinApplication

/**
 * Holds the SDK's own Koin application (kept apart from any Koin the host app starts), set once
 * by startIdentitySdk.
 */
object IdentityKoinCoordinator {
    @Volatile
    private var koinApplication: KoinApplication? = null

    fun set(application: KoinApplication) {
        koinApplication = application
    }

    fun get(): Koin? = koinApplication?.koin
}
