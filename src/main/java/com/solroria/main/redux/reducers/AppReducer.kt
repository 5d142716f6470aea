/*
 * The store's reducer: each action replaces the fields of one state slice it names, and every
 * other slice is kept. A null state (the store's start) gives every slice its defaults.
 */
package com.solroria.main.redux.reducers

import com.solroria.androidadinsertion.redux.state.AdState
import com.solroria.androidadinsertion.redux.state.ConfigState
import com.solroria.androidadinsertion.redux.state.ControllerState
import com.solroria.androidadinsertion.redux.state.ManifestState
import com.solroria.main.redux.actions.*
import com.solroria.main.redux.state.AppState
import com.solroria.main.redux.state.PlayerState
import org.rekotlin.Action

/**
 * Builds a new AppState on every call, even when no reducer matches, and passes every action to
 * all five slice reducers. A slice that is null in the current state gets its default first, so
 * after any dispatch no slice of the returned state is null. ResourceUpdated has no case in any of
 * the five reducers, so dispatching it changes no field here.
 */
fun appReducer(action: Action, state: AppState?): AppState {
    // Only the store's first call passes null; from then on the previous result comes back in as
    // state.
    val current = state ?: AppState()
    // Arguments are named, so the order of the slice reducers doesn't matter; each one sees only
    // its own slice and can't read the others.
    return AppState(
        adState = adReducer(action, current.adState ?: AdState()),
        controllerState = controllerReducer(action, current.controllerState ?: ControllerState()),
        configState = configReducer(action, current.configState ?: ConfigState()),
        playerState = playerReducer(action, current.playerState ?: PlayerState()),
        manifestState = manifestReducer(action, current.manifestState ?: ManifestState())
    )
}

/**
 * Most cases overwrite one field with the action's value. The three map fields (preResolvedAdCues,
 * stitchedMidrollResolvedAdCueMap, vastAdMap) instead add one entry to a new map: a null map plus
 * ("a" to cue) gives {a=cue}, and a second action with id "a" replaces that entry.
 * isFetchingPrerolls is set true by PrerollAdsLoadingAction and false only by
 * PrerollAdsLoadedAction. adCount is only raised, one per AdCounterIncreaseAction, and no case
 * here lowers it.
 */
internal fun adReducer(action: Action, s: AdState): AdState = when (action) {
    is AdBreakIdUpdatedAction -> s.copy(breakId = action.breakId)
    is AdClickedAction -> s.copy(clickedAdId = action.adId)
    is AdCounterIncreaseAction -> s.copy(adCount = s.adCount + 1)
    is AdCueStartedAction -> s.copy(currentAdCue = action.currentAdCue)
    is AdCueFinishedAction -> s.copy(currentAdCue = null)
    is AdCuesUpdatedAction -> s.copy(adCues = action.adCues)
    is AdErrorUpdatedAction -> s.copy(adError = action.error)
    is AdStartedAction -> s.copy(currentAd = action.ad)
    is AdFinishedAction -> s.copy(currentAd = null)
    is AdIdUpdatedAction -> s.copy(adId = action.adId)
    is AdOptionsUpdateAction -> s.copy(options = action.adOptions)
    is AdsModuleDataUpdatedAction -> s.copy(adsModuleData = action.adsModuleData)
    is AffiliatesDefinedAction -> s.copy(affiliates = action.affiliates)
    is ConvivaDataUpdateAction -> s.copy(convivaData = action.convivaData)
    is DmaDefinedAction -> s.copy(dma = action.dma)
    is DmaStationCodeResolvedAction -> s.copy(dmaStationCode = action.dmaStationCode)
    is ExoPlayerAdManifestUpdateAction -> s.copy(adManifest = action.adManifest)
    is PreResolvedAdCueAction -> s.copy(preResolvedAdCues = (s.preResolvedAdCues ?: emptyMap()) + (action.id to action.adCue))
    is PrerollAdsLoadingAction -> s.copy(isFetchingPrerolls = true)
    is PrerollAdsLoadedAction -> s.copy(prerollAds = action.prerolls, isFetchingPrerolls = false)
    is ResolvedPrerollAction -> s.copy(prerollAdCue = action.resolvedAdCue)
    is StitchedMidrollAdQueueResolvedAction -> s.copy(
        stitchedMidrollResolvedAdCueMap = (s.stitchedMidrollResolvedAdCueMap ?: emptyMap()) + (action.cueId to action.resolvedAdCue)
    )
    is UpdateResolvedAdCuesAction -> s.copy(resolvedAdCues = action.resolvedAdCues)
    is VastAdDefinedAction -> s.copy(vastAdMap = (s.vastAdMap ?: emptyMap()) + (action.adId to action.ad))
    is VmapDefinedAction -> s.copy(vmap = action.vmap)
    else -> s
}

/**
 * Flags come in pairs of actions: AppBackgroundedAction and AppForegroundedAction set
 * appIsInBackground true and false, and PendingRedirectClearedAction nulls what
 * PendingRedirectDefinedAction set. PlayerInitializedAction sets playerInitDone to true, and no
 * case here sets it back. LoadedCameraIdDefinedAction is the one case that writes two fields at
 * once: the camera id and the program time before the change.
 */
internal fun controllerReducer(action: Action, s: ControllerState): ControllerState = when (action) {
    is AppBackgroundedAction -> s.copy(appIsInBackground = true)
    is AppForegroundedAction -> s.copy(appIsInBackground = false)
    is AuthAppliedToVideoSourceEvent -> s.copy(authAppliedActiveVideoSource = action.videoSource)
    is AuthOverrideTokenSetAction -> s.copy(authOverrideToken = action.authOverrideToken)
    is AuthPayloadUpdatedAction -> s.copy(authPayload = action.payload)
    is CDNAction -> s.copy(cdn = action.cdn)
    is CDNMapAction -> s.copy(cdnMap = action.cdnMap)
    is DeviceIpDefinedAction -> s.copy(deviceIp = action.deviceIp)
    is LoadedCameraIdDefinedAction -> s.copy(loadedCameraId = action.tokenId, preCameraChangedProgramTime = action.programTime)
    is MultiCdnAuthResponseReceived -> s.copy(multiCdnAuthResponse = action.response)
    is NotificationReceivedAction -> s.copy(lastReceivedNotification = action.notification)
    is PendingCameraChangedAction -> s.copy(pendingCameraChange = action.isChanged)
    is PendingOutboundNotificationEventDefinedAction -> s.copy(pendingOutboundNotificationEvent = action.pendingEvent)
    is PendingRedirectDefinedAction -> s.copy(pendingRedirect = action.pendingRedirect)
    is PendingRedirectClearedAction -> s.copy(pendingRedirect = null)
    is PlayerEntitlementSetAction -> s.copy(playerEntitlement = action.playerEntitlement)
    is PlayerInitializedAction -> s.copy(playerInitDone = true)
    is PlayerReadyStateChangedAction -> s.copy(playerIsReady = action.isReady)
    is PreRedirectPidDefinedAction -> s.copy(preRedirectPid = action.preRedirectPid)
    is QosPanelToggledAction -> s.copy(isQosPanelActive = action.showing)
    is SetTimeBufferingAction -> s.copy(timeBuffering = action.timeBuffering)
    is SetUsePrimaryCdnSourceAction -> s.copy(usePrimaryCdnSource = action.usePrimaryCdnSource)
    is VariantMapAction -> s.copy(variantMap = action.variantMap)
    is VideoSourcePlaybackStartedAction -> s.copy(activeVideoSource = action.videoSource)
    else -> s
}

/**
 * Both LeapUpdatedAction and PlayerResourceUpdatedAction write resource, so the one dispatched
 * last decides it. A leap update always replaces the resource together with the leap.
 */
internal fun configReducer(action: Action, s: ConfigState): ConfigState = when (action) {
    is LeapUpdatedAction -> s.copy(leap = action.leap, resource = action.resource)
    is PlayerResourceUpdatedAction -> s.copy(resource = action.resource)
    is PlayerVarsUpdatedAction -> s.copy(playerVars = action.playerVars)
    else -> s
}

/**
 * Each case stores the action's value as given, with no check of range or sign.
 * PlayerDimensionsUpdatedAction sets width and height together, so the two can't fall out of step
 * through this reducer.
 */
internal fun playerReducer(action: Action, s: PlayerState): PlayerState = when (action) {
    is AbsTimeUpdatedAction -> s.copy(absTime = action.absTime)
    is ActiveAudioLanguageUpdatedAction -> s.copy(activeAudioLanguage = action.activeAudioLanguage)
    is ActiveClosedCaptionLanguageAction -> s.copy(activeClosedCaptionLanguage = action.activeClosedCaptionLanguage)
    is AvailableAudioLanguagesUpdatedAction -> s.copy(availableAudioLanguages = action.availableAudioLanguages)
    is AvailableClosedCaptionLanguagesUpdatedAction -> s.copy(availableClosedCaptionLanguages = action.availableClosedCaptionLanguages)
    is BufferCountUpdatedAction -> s.copy(bufferCount = action.bufferCount)
    is BufferUpdatedAction -> s.copy(buffer = action.buffer)
    is BufferingUpdatedAction -> s.copy(buffering = action.buffering)
    is CurrentTimeUpdatedAction -> s.copy(currentTime = action.currentTime)
    is DroppedFramesUpdatedAction -> s.copy(droppedFrames = action.droppedFrames)
    is DurationUpdatedAction -> s.copy(duration = action.duration)
    is FramerateUpdatedAction -> s.copy(framerate = action.framerate)
    is FullscreenUpdatedAction -> s.copy(fullscreen = action.fullscreen)
    is IsLiveUpdatedAction -> s.copy(isLive = action.isLive)
    is MasterPlaylistUrlUpdatedAction -> s.copy(masterPlaylistUrl = action.url)
    is MediaPlaylistUrlUpdatedAction -> s.copy(mediaPlaylistUrl = action.url)
    is PdtStartTimeAction -> s.copy(pdtStartTime = action.pdtStartTime)
    is PdtTimeRangeAction -> s.copy(pdtTimeRanges = action.pdtTimeRanges)
    is PlayWhenReadyChangedAction -> s.copy(playWhenReady = action.playWhenReady)
    is PlayerDimensionsUpdatedAction -> s.copy(width = action.width, height = action.height)
    is PlayerStatusUpdatedAction -> s.copy(status = action.status)
    is RestartPlayerAction -> s.copy(shouldRestart = action.shouldRestart)
    is SeekUpdatedAction -> s.copy(seeking = action.seeking)
    is SeekableRangeUpdatedAction -> s.copy(seekableRange = action.seekableRange)
    is StallCountUpdatedAction -> s.copy(stallCount = action.stallCount)
    is StartupTimeUpdatedAction -> s.copy(startupTime = action.startupTime)
    is VolumeUpdatedAction -> s.copy(volume = action.volume)
    else -> s
}

/**
 * ManifestResourceUpdatedAction throws away the whole slice, including pssh info, splices, map
 * tags and the content manifest. The new manifest's actions must therefore come after it, or it
 * wipes them. The map from MapTagsDefinedAction is copied into a new HashMap, so later changes to
 * the action's map don't reach the state.
 */
internal fun manifestReducer(action: Action, s: ManifestState): ManifestState = when (action) {
    is ManifestResourceUpdatedAction -> ManifestState()
    is AddPsshInfoAction -> s.copy(psshInfo = action.info)
    is DiscontinuityCountDefinedAction -> s.copy(discontinuityCount = action.discontinuityCount)
    is DurationDefinedAction -> s.copy(duration = action.duration)
    is EntryIdxUpdatedAction -> s.copy(entryIdx = action.idx)
    is ExoPlayerContentManifestUpdateAction -> s.copy(contentManifest = action.manifest)
    is KeyMethodTagsDefinedAction -> s.copy(keyMethodTags = action.keyMethodTags)
    is MapTagsDefinedAction -> s.copy(segmentToMapTags = HashMap(action.segmentToMapTag))
    is SCTEMessageStartedAction -> s.copy(splice = action.splice)
    is SCTEMessagesUpdatedAction -> s.copy(splices = action.splices)
    is StitchedPlaylistContentAction -> s.copy(playlistContent = action.playlistContent)
    else -> s
}
