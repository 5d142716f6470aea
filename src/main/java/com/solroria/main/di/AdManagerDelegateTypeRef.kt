/*
 * Type token for AdManagerDelegate, resolved under the AD_MANAGER_DELEGATE tag.
 */
package com.solroria.main.di

import com.solroria.main.ads.adapters.AdManagerDelegate

import org.kodein.di.TypeReference

internal object AdManagerDelegateTypeRef : TypeReference<AdManagerDelegate>()
