/*
 * Pairs the CAID and asset id found in SCTE-35 data; either may be null.
 */
package com.solroria.main.scte35

import com.solroria.androidadinsertion.model.CAID

data class ScteIds(val caid: CAID?, val assetId: String?)
