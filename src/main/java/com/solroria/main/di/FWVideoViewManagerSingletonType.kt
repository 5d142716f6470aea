/*
 * Subclassing TypeReference captures FWVideoViewManager as a generic type token for Kodein.
 */
package com.solroria.main.di

import com.solroria.main.ads.adapters.FWVideoViewManager
import org.kodein.di.TypeReference

class FWVideoViewManagerSingletonType : TypeReference<FWVideoViewManager>()
