/*
 * Type token that lets Kodein key bindings on the JsonConverter type.
 */
package com.solroria.main.di

import com.solroria.common.json.JsonConverter

import org.kodein.di.TypeReference

class JsonConverterTypeRef : TypeReference<JsonConverter>()
