/*
 * Implements the auth contract with no network calls or stored state.
 */
package com.solroria.android.nbcauth

import com.solroria.android.nbcauth.model.TokenAndResource

import io.reactivex.Completable
import io.reactivex.Observable

class NoOpAuthOperations : AuthOperations {
    /**
     * Each subscription emits one pair with both fields null, then completes.
     */
    override val token: Observable<TokenAndResource>
        get() = Observable.just(TokenAndResource(null, null))

    override fun logout(): Completable {
        return Completable.complete()
    }
}
