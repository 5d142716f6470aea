/*
 * Contract for obtaining entitlement data as an Observable from the given RedirectData.
 */
package com.solroria.adinsertion.auth;

import com.solroria.adinsertion.auth.model.EntitlementData;

import io.reactivex.Observable;

public interface PlayerEntitlement {
	Observable<EntitlementData> getEntitlement(RedirectData stepUpData);
}
