/*
 * Holds entitlement, requestor and authentication type; created by LeapConfigBuilder.withAuth.
 */
package com.solroria.androidadinsertion.model.leap

class LeapConfigAuthentication(
        val entitlementId: String,
        val authenticationType: AuthenticationType,
        val requestorId: String
)
