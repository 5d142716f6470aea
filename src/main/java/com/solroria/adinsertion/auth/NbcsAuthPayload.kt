/*
 * Serializable request body for the auth call. It carries the requestor, player, device and
 * credential fields plus a list of CDN and source URL pairs.
 */
package com.solroria.adinsertion.auth

import com.solroria.main.auth.model.TgsRequestCdn

import java.io.Serializable

/**
 * Every field is nullable, and as a data class two payloads with equal fields compare equal.
 */
data class NbcsAuthPayload(
    val requestorId: String?,
    val pid: String?,
    val application: String?,
    val version: String?,
    val platform: String?,
    val token: String?,
    val resourceId: String?,
    val brand: String?,
    val authenticationType: String?,
    val cdns: List<TgsRequestCdn>?
): Serializable
