/*
 * Declares the kinds of response data a request may name.
 */
package com.solroria.common.api

enum class ApiMediaType {
    JSON
}
