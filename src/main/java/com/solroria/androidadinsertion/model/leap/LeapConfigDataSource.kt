/*
 * Named data feed URL, with its update interval kept as a string.
 */
package com.solroria.androidadinsertion.model.leap

class LeapConfigDataSource(
        val name: String,
        val url: String,
        val updateInterval: String
)
