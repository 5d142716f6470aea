/*
 * A parsed playlist tag; tag is the line it was read from.
 */
package com.solroria.hlsparserj.tags

open class Tag(val tag: UnparsedTag?)
