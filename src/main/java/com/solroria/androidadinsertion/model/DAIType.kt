/*
 * Defines four lowercase constants, so name and valueOf use these exact lowercase strings.
 */
package com.solroria.androidadinsertion.model

enum class DAIType {
    none,
    national,
    local,
    all
}
