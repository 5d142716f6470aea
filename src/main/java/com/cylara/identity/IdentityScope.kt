/*
 * Gets or creates the identity scope on each access, using one fixed scope ID, so every
 * implementer shares it.
 */
package com.cylara.identity

import org.koin.android.scope.AndroidScopeComponent
import org.koin.core.scope.Scope

interface IdentityScope : AndroidScopeComponent {
    override val scope: Scope get() {
        requireIdentityKoin()
        return IdentityKoinCoordinator.get()!!.getOrCreateScope<IdentityKoinScopes>(IdentityKoinScopes.SCOPE_ID)
    }
}
