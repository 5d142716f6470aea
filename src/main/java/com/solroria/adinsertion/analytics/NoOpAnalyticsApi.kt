/*
 * Stands in for the analytics API when no analytics backend is used, so callers can make every
 * call unconditionally.
 */
package com.solroria.adinsertion.analytics

/**
 * Every method has an empty body, so calls here send no data and never call back to an error
 * listener.
 */
internal class NoOpAnalyticsApi : AnalyticsApi {
  override fun initSdkAndClient(gatewayUrl: String, customerKey: String) { }
  override fun createSessionWithMetadata() { }
  override fun updateSessionMetadata(duration: Long) { }
  override fun updateRenderedFramerate(frameRate: Int) { }
  override fun playbackStarted() { }
  override fun playbackEnded()  { }
  override fun adStarted()  { }
  override fun adEnded()  { }
  override fun playerSeekStart(seekToPos: Long)  { }
  override fun playerSeekEnd()  { }
  override fun reportError(errorMessage: String, isFatal: Boolean)  { }
  override fun closeSession()  { }
  override fun setResource(cdnName: String?)  { }
  override fun appForegrounded()  { }
  override fun appBackgrounded()  { }
}
