/*
 * Subclassing TypeReference captures FWAdManager as a generic type token for Kodein.
 */
package com.solroria.main.di

import com.solroria.main.ads.adapters.FWAdManager
import org.kodein.di.TypeReference

class FWAdManagerSingletonType : TypeReference<FWAdManager>()
