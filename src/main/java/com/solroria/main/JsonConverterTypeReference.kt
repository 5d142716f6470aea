/*
 * Supplies a Kodein type token whose subclassing keeps the JsonConverter type readable at runtime.
 */
package com.solroria.main

import com.solroria.common.json.JsonConverter

import org.kodein.di.TypeReference

class JsonConverterTypeReference: TypeReference<JsonConverter>()
