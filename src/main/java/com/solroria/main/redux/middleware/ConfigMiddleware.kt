/*
 * Middleware that turns configuration actions into follow-up actions before passing the original
 * action on. On a LeapUpdatedAction it reads the current store for the manifest duration, the
 * controller's video source and the ad state's station code. It uses these to build Conviva
 * analytics data and ad options, then dispatches them along with the merged player vars and a
 * cleared pending-camera flag. On ResourceUpdated it dispatches the manifest and player resource
 * updates. Every derived dispatch is issued before next(action), so the original action always
 * comes after them.
 */
package com.solroria.main.redux.middleware

import com.solroria.adinsertion.analytics.ConvivaData
import com.solroria.common.constants.DeviceKind
import com.solroria.common.models.AdOptions
import com.solroria.common.models.PlayerVars
import com.solroria.common.models.Resource
import com.solroria.common.models.leap.Leap
import com.solroria.common.models.leap.videosources.VideoSource
import com.solroria.common.time.ReTime
import com.solroria.main.VersionInfo
import com.solroria.main.redux.ReStore
import com.solroria.main.redux.actions.AdOptionsUpdateAction
import com.solroria.main.redux.actions.ConvivaDataUpdateAction
import com.solroria.main.redux.actions.LeapUpdatedAction
import com.solroria.main.redux.actions.ManifestResourceUpdatedAction
import com.solroria.main.redux.actions.PendingCameraChangedAction
import com.solroria.main.redux.actions.PlayerResourceUpdatedAction
import com.solroria.main.redux.actions.PlayerVarsUpdatedAction
import com.solroria.main.redux.actions.ResourceUpdated
import com.solroria.main.redux.state.AppState
import org.rekotlin.Middleware

val configMiddleware:
        Middleware<AppState> =
    { dispatch, _ ->
        { next ->
            { action ->
                if (action is LeapUpdatedAction) {
                    // State is read from the global ReStore store, not from the middleware's state
                    // argument. A missing manifest state gives a zero duration.
                    val manifestState = ReStore.store.state.manifestState
                    val duration = manifestState?.duration ?: ReTime.ZERO_TIME
                    val controllerState = ReStore.store.state.controllerState
                    // The controller's auth-applied source takes precedence, and the leap's
                    // selected source is only the fallback. Both may be null, which leaves every
                    // source field in the Conviva data null.
                    val videoSource = controllerState?.authAppliedActiveVideoSource ?: action.leap.selectedVideoSource
                    val data = convivaDataWith(
                        action.resource,
                        action.leap,
                        action.viewerId,
                        duration,
                        videoSource
                    )
                    dispatch(ConvivaDataUpdateAction(data))

                    // The same merged player vars object feeds both the ad options and the
                    // PlayerVarsUpdatedAction.
                    val playerVars = action.resource.mergePlayerVars(action.leap.playerVars)                        
                    val adState = ReStore.store.state.adState
                    // A station code from the ad state takes precedence over
                    // playerVars.stationValue inside adOptionsWith.
                    val options = adOptionsWith(playerVars, adState?.dmaStationCode, action.leap)
                    dispatch(AdOptionsUpdateAction(options))

                    dispatch(PlayerVarsUpdatedAction(playerVars))
                    // Every leap update resets the pending camera flag to false.
                    dispatch(PendingCameraChangedAction(false))
                } else if (action is ResourceUpdated) {
                    // The manifest resource update is dispatched first, then the player resource
                    // update carrying the new resource.
                    dispatch(ManifestResourceUpdatedAction())
                    dispatch(PlayerResourceUpdatedAction(action.resource))
                }

                // This runs for every action, including the ones neither branch handles.
                next(action)
            }
        }
    }

/**
 * Builds the analytics data only from its arguments. It does not read the store.
 */
private fun convivaDataWith(
    resource: Resource,
    leap: Leap,
    viewerId: String,
    duration: ReTime,
    videoSource: VideoSource?
): ConvivaData {
    val data = ConvivaData()
    data.pid = leap.pid
    data.viewerId = viewerId
    data.provider = resource.mvpd
    data.sourceUrl = videoSource?.sourceUrl
    data.sourceTitle = videoSource?.title
    data.sourceChannel = videoSource?.channel
    data.sourceName = videoSource?.name
    data.setSourceTypeAndDuration(videoSource?.type, duration, videoSource?.estimatedLiveDuration)
    data.assetId = videoSource?.assetID
    data.trackName = videoSource?.trackName
    // This is always the fixed string "4.0.43", whatever the inputs.
    data.playerVersion = String.format(
        "%s.%s.%s",
        4,
        0,
        43
    )

    // Without analytics, these three fields keep ConvivaData's defaults. With analytics but no
    // conviva block, they are set to null.
    leap.analytics?.let {
        data.prodId = it.conviva?.clientID
        data.prodUrl = it.conviva?.serviceURL
        data.playerName = it.conviva?.playerName
    }

    // olympics becomes false when olySport is null, but only when an event config exists.
    leap.eventConfig?.let { eventConfig ->
        data.setOlympics(eventConfig.olySport ?: false)
        data.league = eventConfig.league
        data.sport = eventConfig.sport
    }

    // These resource-level fields are always set, whatever the leap holds.
    data.applicationName = resource.convivaAppName
    data.appVersion = resource.convivaAppVersion
    data.testId = resource.convivaCid
    data.touchstoneUrl = resource.touchstoneUrl

    return data
}

/**
 * Example: a contentType of "hls" with an event config contentType of "dash" gives "dash". "hls"
 * with a null or empty event value stays "hls". "mp4" is kept regardless of the event config.
 */
private fun adOptionsWith(playerVars: PlayerVars, stationValue: String?, leap: Leap): AdOptions {
    // An "hls" setting may be overridden by a non-empty content type from the event config
    val contentType = if (playerVars.adSettings.contentType == "hls") {
        val eventConfigContentType = leap.eventConfig?.contentType
        if (!eventConfigContentType.isNullOrEmpty()) {
            eventConfigContentType
        } else {
            "hls"
        }
    } else {
        playerVars.adSettings.contentType
    }
    val did = createDid(playerVars.adSettings.did, playerVars.adSettings.uuid)
    val assetId = leap.assetId

    // The positional arguments are asset id, player vars and uuid. stationValue falls back to
    // playerVars.stationValue when the ad state has none.
    return AdOptions(
        assetId,
        playerVars,
        playerVars.adSettings.uuid,
        did = did,
        playerVersion = VersionInfo.version(),
        stationValue = stationValue ?: playerVars.stationValue,
        contentType = contentType,
        ipAddr = playerVars.adSettings.addr,
    )
}

/**
 * Returns the provided value unless it is exactly empty. Otherwise it builds deviceType + ":" +
 * uuid, so type "tv" with uuid "abc" gives "tv:abc". A whitespace-only value is returned as is.
 */
private fun createDid(provided: String, uuid: String): String {
    return if (provided != "") {
        provided
    } else {
        DeviceKind.thisDeviceKind.deviceType + ":" + uuid
    }
}
