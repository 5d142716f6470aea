/*
 * Keeps one immutable snapshot of state for a ReKotlin store. It covers the last and pending
 * notifications, the redirect, entitlement, camera and video source, authentication, CDN and
 * app-lifecycle values. Every property has a default, so a no-argument instance works as the empty
 * starting state, and each new state comes from copy().
 */
package com.solroria.androidadinsertion.redux.state

import com.solroria.common.models.VariantType
import com.solroria.common.models.leap.Notification
import com.solroria.common.models.leap.videosources.VideoSource
import com.solroria.common.time.ReTime
import com.solroria.main.auth.ClientAuthPayload
import com.solroria.main.auth.MultiCdnAuthResponse
import com.solroria.main.auth.PlayerEntitlement
import com.solroria.main.events.NotificationEvent
import org.rekotlin.StateType

/**
 * Most flags are nullable Booleans, so null means not yet set and is distinct from false, while
 * timeBuffering starts at 0 instead. The copy() call is shallow, so cdnMap and variantMap stay the
 * same map instance across copied states, and a change to one is seen in both.
 */
data class ControllerState (
    val lastReceivedNotification: Notification? = null,
    val pendingOutboundNotificationEvent: NotificationEvent? = null,
    val pendingRedirect: Notification? = null,
    val playerEntitlement: PlayerEntitlement? = null,
    val playerInitDone: Boolean? = null,

    val playerIsReady: Boolean? = null,
    val preRedirectPid: String? = null,

    val pendingCameraChange: Boolean? = null,
    val loadedCameraId: String? = null,
    val preCameraChangedProgramTime: ReTime? = null,
    val activeVideoSource: VideoSource? = null,
    val currentCameraId: String? = null,
    val currentCameraName: String? = null,
    val authAppliedActiveVideoSource: VideoSource? = null,
    val multiCdnAuthResponse: MultiCdnAuthResponse? = null,

    val authPayload: ClientAuthPayload? = null,
    val authOverrideToken: String? = null,
    val cdn: String? = null,
    val timeBuffering: Long? = 0,
    val deviceIp: String? = null,
    val cameraNameMap: Map<String, String>? = null,
    val cdnMap: HashMap<String, String>? = null,
    val usePrimaryCdnSource: Boolean = true,

    val variantMap: HashMap<String, VariantType> = HashMap(),

    val isQosPanelActive: Boolean = false,
    val appIsInBackground: Boolean = false,

    ) : StateType
