/*
 * Decides whether a slate image is shown for an event status, and builds its image, text and URL
 * from the status config held in the app store. The handler subscribes to the store when it is
 * built, and newState keeps the live flag, status config and QoS panel flag current.
 * handleEventStatusChange reads those cached values, so until a status config arrives every slate
 * field is null and the result is always HideSlateImage.
 */
package com.solroria.main.components

import com.solroria.adinsertion.components.EventStatusChange
import com.solroria.adinsertion.components.EventStatusDelegate
import com.solroria.adinsertion.components.HideSlateImage
import com.solroria.adinsertion.components.ShowSlateImage
import com.solroria.adinsertion.exoplayer.model.SlateData
import com.solroria.common.models.EventStatusType
import com.solroria.common.models.leap.StatusConfig
import com.solroria.main.redux.ReStore
import com.solroria.main.redux.state.AppState
import org.rekotlin.StoreSubscriber

class EventStatusHandler : EventStatusDelegate, StoreSubscriber<AppState> {
  /**
   * Mirrors the controller state: while the QoS panel is active, the slate is hidden for every
   * status.
   */
  private var qosPanelActive = false
  private val appStore = ReStore.getStore()
  private var isSlateActive = false

  /**
   * Starts as true, so scheduled, upcoming and undefined statuses can show a slate before any
   * player state has arrived.
   */
  private var isLive = true

  override var slateData: SlateData? = null

  private var statusConfig: StatusConfig? = null

  init {
    // The subscription fills the cached fields that handleEventStatusChange depends on.
    appStore.subscribe(this)
  }

  override fun handleEventStatusChange(eventStatus: EventStatusType): EventStatusChange {
    when (eventStatus) {
      EventStatusType.SCHEDULED -> {
        slateData = SlateData(
            slateImage = statusConfig?.scheduledEventImage,
            slateMessage = statusConfig?.scheduledEventMessage,
            slateUrl = statusConfig?.scheduledEvenUrl
        )
        // Scheduled, upcoming and undefined slates appear only on live streams, while embargo,
        // expired and unauthenticated slates ignore isLive.
        isSlateActive = isLive && !qosPanelActive
      }
      EventStatusType.UPCOMING -> {
        slateData = SlateData(
            slateImage = statusConfig?.upcomingEventImage,
            slateMessage = statusConfig?.upcomingEventMessage,
            slateUrl = statusConfig?.upcomingEventUrl
        )
        isSlateActive = isLive && !qosPanelActive
      }
      EventStatusType.EMBARGO -> {
        slateData = SlateData(
            slateImage = statusConfig?.embargoEventImage,
            slateMessage = statusConfig?.embargoEventMessage,
            slateUrl = statusConfig?.embargoEventUrl
        )
        isSlateActive = !qosPanelActive
      }
      EventStatusType.EXPIRED -> {
        slateData = SlateData(
            slateImage = statusConfig?.expiredEventImage,
            slateMessage = statusConfig?.expiredEventMessage,
            slateUrl = statusConfig?.expiredEventUrl
        )
        isSlateActive = !qosPanelActive
      }
      EventStatusType.UNDEFINED -> {
        slateData = SlateData(
            slateImage = statusConfig?.undefinedEventImage,
            slateMessage = statusConfig?.undefinedEventMessage,
            slateUrl = statusConfig?.undefinedEventUrl
        )
        isSlateActive = isLive && !qosPanelActive
      }
      EventStatusType.UNAUTHENTICATED -> {
        slateData = SlateData(
            slateImage = statusConfig?.unauthenticatedEventImage,
            slateMessage = statusConfig?.unauthenticatedEventMessage,
            slateUrl = statusConfig?.unauthenticatedEventUrl
        )
        isSlateActive = !qosPanelActive
      }
      else ->
        isSlateActive = false
    }

    // Showing needs both an active slate and a non-null slateUrl. For example, EXPIRED with the
    // panel closed but no expiredEventUrl in the config still returns HideSlateImage.
    return if (isSlateActive) {
      slateData?.slateUrl?.let { ShowSlateImage(it) } ?: HideSlateImage
    } else {
      HideSlateImage
    }
  }

  override fun newState(state: AppState) {
    // Each slice is applied only when non-null, so a state without it keeps the last cached value.
    state.playerState?.let {
      isLive = it.isLive
    }
    state.configState?.leap?.statusConfig?.let {
      statusConfig = it
    }
    state.controllerState?.let {
      qosPanelActive = it.isQosPanelActive
    }
  }
}
