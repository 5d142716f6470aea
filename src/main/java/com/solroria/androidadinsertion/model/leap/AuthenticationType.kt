/*
 * Enumerates the authentication kinds, each carrying its string form in leapValue.
 */
package com.solroria.androidadinsertion.model.leap

enum class AuthenticationType(val leapValue: String) {
    ADOBE("adobe-pass"),
    PIANO("piano"),
    SKYLARK("skylark")
}
