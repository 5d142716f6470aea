/*
 * Subclassing TypeReference captures ReAdManagerImpl as a generic type token for Kodein.
 */
package com.solroria.main.di

import com.solroria.main.ads.ReAdManagerImpl
import org.kodein.di.TypeReference

class ReAdManagerImplProviderType : TypeReference<ReAdManagerImpl>()
