/*
 * Subclassing TypeReference captures AdManagerDelegate as a generic type token for Kodein.
 */
package com.solroria.main.di

import com.solroria.main.ads.adapters.AdManagerDelegate
import org.kodein.di.TypeReference

class AdManagerDelegateBindType : TypeReference<AdManagerDelegate>()
