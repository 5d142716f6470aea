/*
 * Sends player events to Conviva through one ConvivaVideoAnalytics client, built once by
 * initSdkAndClient and reused afterwards. createSessionWithMetadata fills the shared contentInfo
 * map from ConvivaData. playbackStarted and updateSessionMetadata send that map again, so the
 * session must be created before playback begins. Every reporting method uses a safe call, so
 * before initSdkAndClient it does nothing and raises no error. closeSession ends playback and
 * releases both the client and the SDK.
 */
package com.solroria.adinsertion.analytics

import android.content.Context
import com.conviva.sdk.ConvivaAnalytics
import com.conviva.sdk.ConvivaSdkConstants
import com.conviva.sdk.ConvivaVideoAnalytics

class ConvivaApi(
  val data: ConvivaData,
  val context: Context,
  val listener: AnalyticsStateListener,
  private val delegate: AnalyticsDelegate
) : AnalyticsApi {

  /**
   * Metadata map kept for the whole session; it is filled once and then changed only by
   * updateSessionMetadata.
   */
  private val contentInfo: MutableMap<String, Any> = HashMap()
  private var videoAnalytics: ConvivaVideoAnalytics? = null

  /**
   * ConvivaAnalytics.init runs on every call, but the client is built only on the first call, and
   * it is bound to whatever player the delegate returns at that moment, which may be null.
   */
  override fun initSdkAndClient(gatewayUrl: String, customerKey: String) {
    val settings = HashMap<String, Any>()
    settings["gatewayUrl"] = gatewayUrl
    ConvivaAnalytics.init(context, customerKey, settings)

    if (videoAnalytics == null) {
      videoAnalytics = ConvivaAnalytics.buildVideoAnalytics(context)
      val player = delegate.getPlayer()
      videoAnalytics?.setPlayer(player)
    }
  }

  override fun createSessionWithMetadata() {
    // Joins title, pid and channel with underscores; for example, title "Final", pid 7 and channel
    // "ch1" give "Final_7_ch1".
    val assetName: String = String.format("%s_%s_%s", data.sourceTitle, data.pid, data.sourceChannel)

    contentInfo["assetName"] = assetName
    contentInfo["playerName"] = data.playerName
    // The same URL is also stored below under "sourceUrl".
    contentInfo["streamUrl"] = data.sourceUrl
    contentInfo["isLive"] = data.isLive
    contentInfo["viewerId"] = data.viewerId
    contentInfo["isOlympics"] = data.isOlympics.toString()
    contentInfo["camera"] = data.sourceName
    contentInfo["assetId"] = data.assetId
    contentInfo["sourceUrl"] = data.sourceUrl
    contentInfo["eventTitle"] = data.sourceTitle
    contentInfo["eventPID"] = data.pid.toString()
    contentInfo["trackName"] = data.trackName
    contentInfo["provider"] = data.provider
    contentInfo["sport"] = data.sport
    contentInfo["appVersion"] = data.appVersion
    contentInfo["channel"] = data.sourceChannel
    contentInfo["playerVersion"] = data.playerVersion
    contentInfo["league"] = data.league
    contentInfo["appName"] = data.applicationName
    contentInfo["playerName"] = data.playerName
    // This value is what updateSessionMetadata compares its Long argument against on its first
    // call.
    data.duration?.let { contentInfo["duration"] = it.asSeconds() }

    videoAnalytics?.setContentInfo(contentInfo)
  }

  override fun updateSessionMetadata(duration: Long) {
    // The comparison is on boxed values, so the map is sent again only when the stored object does
    // not equal the given Long.
    if (contentInfo["duration"] != duration) {
      contentInfo["duration"] = duration
      videoAnalytics?.setContentInfo(contentInfo)
    }
  }

  override fun updateRenderedFramerate(frameRate: Int) {
    videoAnalytics?.reportPlaybackMetric("playback_frame_rate", frameRate)
  }

  override fun playbackStarted() {
    // Sends whatever contentInfo holds at this point, which is an empty map if
    // createSessionWithMetadata has not run.
    videoAnalytics?.reportPlaybackRequested(contentInfo)
  }

  override fun playbackEnded() {
    videoAnalytics?.reportPlaybackEnded()
  }

  override fun adStarted() {
    videoAnalytics?.reportAdBreakStarted(
      ConvivaSdkConstants.AdPlayer.CONTENT,
      ConvivaSdkConstants.AdType.CLIENT_SIDE
    )
  }

  override fun adEnded() {
    videoAnalytics?.reportAdBreakEnded()
  }

  override fun playerSeekStart(seekToPos: Long) {
    // The Long position is narrowed to Int, so values outside the Int range wrap around.
    videoAnalytics?.reportPlaybackMetric("playback_seek_started", seekToPos.toInt())
  }

  override fun playerSeekEnd() {
    videoAnalytics?.reportPlaybackMetric("playback_seek_ended")
  }

  override fun reportError(errorMessage: String, isFatal: Boolean) {
    val severity = if (isFatal) ConvivaSdkConstants.ErrorSeverity.FATAL else ConvivaSdkConstants.ErrorSeverity.WARNING
    videoAnalytics?.reportPlaybackError(errorMessage, severity)
    // The listener is notified even when no client exists, so errors still reach the owner before
    // init.
    listener.onError(errorMessage, isFatal)
  }

  override fun closeSession() {
    // Teardown runs only when a client exists and reports a clientId; playback is reported as
    // ended before both releases.
    if (videoAnalytics != null && videoAnalytics!!.clientId != null) {
      playbackEnded()
      videoAnalytics?.release()
      ConvivaAnalytics.release()
    }
  }

  override fun setResource(cdnName: String?) {
    // Sends a separate map that holds only this key, so contentInfo itself keeps no
    // defaultResource entry.
    val updatedMetadata = hashMapOf<String, Any?>().apply {
      this["defaultResource"] = cdnName
    }
    videoAnalytics?.setContentInfo(updatedMetadata)
  }

  override fun appForegrounded() {
    ConvivaAnalytics.reportAppForegrounded()
  }

  override fun appBackgrounded() {
    ConvivaAnalytics.reportAppBackgrounded()
  }
}
