/*
 * Defines the playback analytics contract that the player layer calls into: setup, session
 * metadata, playback, ad, seek and error events, session teardown, and app foreground and
 * background changes. Implementations either forward these calls to the Conviva SDK or drop them.
 * The expected order is initSdkAndClient, then createSessionWithMetadata, then playback and ad
 * events, and finally closeSession.
 */
package com.solroria.adinsertion.analytics

/**
 * Methods marked Conviva-only still have to be implemented by every class, and the no-op class
 * leaves them empty.
 */
interface AnalyticsApi {
  /**
   * Applicable only for Conviva. Initalizes the Conviva SDK and Conviva Video Analytics client.
   */
  fun initSdkAndClient(gatewayUrl: String, customerKey: String)

  /**
   * Applicable only for Conviva. Call to initialize conviva session
   */
  fun createSessionWithMetadata()

  /**
   * Required. Updates the content duration reported to the Conviva Video Analytics client when it has changed.
   */
  fun updateSessionMetadata(duration: Long)

  /**
   * Applicable only for Conviva. Update the rendered frame rate of the played content.
   */
  fun updateRenderedFramerate(frameRate: Int)

  /**
   * Required. Call when the player sends a PLAYING state change. The SDK considers this playback attempt a start signal.
   */
  fun playbackStarted()

  /**
   * Required. Call when the player has ended and there is no playlist.
   */
  fun playbackEnded()

  /**
   * Required. Call when the player has started an ad.
   */
  fun adStarted()

  /**
   * Required. Call when the player has ended an ad.
   */
  fun adEnded()

  /**
   * Required. Call before a seek is initiate from the player.
   */
  fun playerSeekStart(seekToPos: Long)

  /**
   * Required. Call after a seek is complete from the player.
   */
  fun playerSeekEnd()

  /**
   * Required. Call when the the player has error.
   */
  fun reportError(errorMessage: String, isFatal: Boolean)

  /**
   * Required. Call when the player goes away.
   */
  fun closeSession()

  /**
   * Applicable only for Conviva. Set the default resource (CDN name) for the content.
   */
  fun setResource(cdnName: String?)

  /**
   * Applicable only for Conviva. Notify when device is back to active state.
   */
  fun appForegrounded()

  /**
   * Applicable only for Conviva. Notify when app is in background state.
   */
  fun appBackgrounded()
}
