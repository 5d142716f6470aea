/*
 * Contract for streaming a token with its resource and for logging out as a completion-only
 * signal.
 */
package com.solroria.android.nbcauth

import com.solroria.android.nbcauth.model.TokenAndResource

import io.reactivex.Completable
import io.reactivex.Observable

/**
 * Operations for fetching an auth token and logging out.
 */

interface AuthOperations {
    val token: Observable<TokenAndResource>
    fun logout(): Completable
}
