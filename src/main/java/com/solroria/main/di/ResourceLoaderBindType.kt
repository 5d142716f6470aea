/*
 * Subclassing TypeReference captures ResourceLoader as a generic type token for Kodein.
 */
package com.solroria.main.di

import com.solroria.main.components.ResourceLoader
import org.kodein.di.TypeReference

class ResourceLoaderBindType : TypeReference<ResourceLoader>()
