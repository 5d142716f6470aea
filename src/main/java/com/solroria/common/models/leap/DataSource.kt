/*
 * Names a data source with its URL and update interval, all optional.
 */
package com.solroria.common.models.leap

data class DataSource(val name: String? = null, val url: String? = null, val updateInterval: String? = null)
