/*
 * A Resource that is identified by a plain URL string.
 */
package com.solroria.common.models

class ClipResource(
    val url: String
) : Resource()
