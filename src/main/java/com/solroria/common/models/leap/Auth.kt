/*
 * Holds entitlement, authentication, token service, requestor and blackout identifiers and a free
 * flag.
 */
package com.solroria.common.models.leap

data class Auth(
  val entitlementID: String? = null,
  val authenticationType: String? = null,
  val cdnTokenService: String? = null,
  val requestorId: String? = null,
  val blackoutID: String? = null,
  val free: Boolean?
)
