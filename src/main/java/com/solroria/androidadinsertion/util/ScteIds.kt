/*
 * Pairs an optional CAID with an optional asset ID from splice data.
 */
package com.solroria.androidadinsertion.util

import com.solroria.androidadinsertion.model.CAID

data class ScteIds(val caid: CAID?, val assetId: String?)
