/*
 * Resolves dependencies from the identity Koin instance, checked by requireIdentityKoin first.
 */
package com.cylara.identity

import org.koin.core.Koin
import org.koin.core.component.KoinComponent

interface IdentityKoinComponent : KoinComponent {
    override fun getKoin(): Koin {
        requireIdentityKoin()
        return IdentityKoinCoordinator.get()!!
    }
}
