/*
 * Subclassing TypeReference captures LeapResourceLoader as a generic type token for Kodein.
 */
package com.solroria.main.di

import com.solroria.main.components.leap.LeapResourceLoader
import org.kodein.di.TypeReference

class LeapResourceLoaderProviderType : TypeReference<LeapResourceLoader>()
