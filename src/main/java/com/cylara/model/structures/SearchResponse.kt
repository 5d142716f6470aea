/*
 * Holds search results as an array of polymorphic ContentItem entries, each resolved by its "type"
 * value.
 */
package com.cylara.model.structures

class SearchResponse : ApiResponse() {
    val items: Array<ContentItem>? = null
}
