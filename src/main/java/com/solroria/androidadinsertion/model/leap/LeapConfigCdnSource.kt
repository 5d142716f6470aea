/*
 * One CDN endpoint with its URL, CDN name and integer weight.
 */
package com.solroria.androidadinsertion.model.leap

class LeapConfigCdnSource(
        val sourceUrl: String,
        val cdn: String,
        val weight: Int
)
