/*
 * Takes the old and new pid of a redirect and answers with entitlement data emitted
 * asynchronously.
 */
package com.solroria.main.auth;

import com.solroria.main.auth.model.EntitlementData;

import io.reactivex.Observable;

/**
 * Provides abstraction to authenticate with the supplied
 * authentication system.
 */

public interface PlayerEntitlement {
  Observable<EntitlementData> getEntitlement(RedirectData redirectData);
}
