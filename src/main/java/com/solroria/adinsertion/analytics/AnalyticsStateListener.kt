/*
 * Callback through which the analytics layer passes reported errors back to its owner.
 */
package com.solroria.adinsertion.analytics

interface AnalyticsStateListener {
  fun onError(errorMessage: String, isFatal: Boolean)
}
