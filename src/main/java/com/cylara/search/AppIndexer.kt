/*
 * Owns an App Indexing API client and ties it to the screen lifecycle, connecting in onResume and
 * disconnecting in onPause. Any throwable from either call is logged as a warning rather than
 * propagated.
 */
package com.cylara.search

import android.content.Context
import com.google.android.gms.appindexing.AppIndex
import com.google.android.gms.common.api.GoogleApiClient
import com.cylara.instrumentation.NBCLog

class AppIndexer(context: Context) {
  /**
   * Only the application context is kept, so the client does not hold the context that was passed
   * in.
   */
  private val applicationContext = context.applicationContext

  private val indexingClient: GoogleApiClient

  init {
     indexingClient = GoogleApiClient.Builder(applicationContext).addApi(AppIndex.API).build()
  }

  fun onResume() {
    try {
      indexingClient.connect()
    } catch (throwable: Throwable) {
      NBCLog.w("APP_INDEX", "Failed to resume app indexer", throwable)
    }

  }

  fun onPause() {
    try {
      indexingClient.disconnect()
    } catch (throwable: Throwable) {
      NBCLog.w("APP_INDEX", "Failed to pause app indexer", throwable)
    }

  }
}
