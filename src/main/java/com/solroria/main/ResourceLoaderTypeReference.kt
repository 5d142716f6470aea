/*
 * Supplies a Kodein type token whose subclassing keeps the ResourceLoader type readable at
 * runtime.
 */
package com.solroria.main

import com.solroria.main.components.ResourceLoader

import org.kodein.di.TypeReference

class ResourceLoaderTypeReference: TypeReference<ResourceLoader>()
