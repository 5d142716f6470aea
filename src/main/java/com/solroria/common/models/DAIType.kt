/*
 * Lists the dynamic ad insertion scopes: none, national, local, or all.
 */
package com.solroria.common.models

enum class DAIType {
    NONE,
    NATIONAL,
    LOCAL,
    ALL
}
