/*
 * Wraps a player view inside the host FrameLayout and keeps it in step with the shared ReStore
 * store: public calls dispatch actions, and every resulting AppState comes back through newState.
 * newState copies player, ad, manifest and config fields into local fields and pushes selected
 * values into conflated broadcast channels. Coroutines started at the end of init consume those
 * channels and react by picking a video source, showing notifications, reloading the resource,
 * reporting cameras or restarting. Collaborators come from Kodein bindings selected by tag strings
 * and are built in init, and most failures are reported as events on OutboundBus instead of being
 * thrown. destroy cancels both scopes, unsubscribes and disposes every collaborator and the store.
 */
package com.solroria.main

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import android.widget.FrameLayout
import com.dreamsocket.events.RxBus
import com.solroria.adinsertion.PlayerStatus
import com.solroria.adinsertion.exoplayer.RePlayerView
import com.solroria.adinsertion.exoplayer.model.SeekableRange
import com.solroria.adinsertion.models.MediaOption
import com.solroria.adinsertion.models.MediaType
import com.solroria.common.api.ApiClient
import com.solroria.common.constants.AdLevel
import com.solroria.common.json.JsonConverter
import com.solroria.common.models.PidResource
import com.solroria.common.models.Resource
import com.solroria.common.models.leap.Leap
import com.solroria.common.models.leap.Notification
import com.solroria.common.models.leap.videosources.VideoSource
import com.solroria.common.time.ReTime
import com.solroria.common.time.Seconds
import com.solroria.common.util.VideoResizeMode
import com.solroria.common.util.VideoScalingMode
import com.solroria.main.ads.ReAdManager
import com.solroria.main.ads.models.AdCue
import com.solroria.main.ads.models.ResolvedAdCue
import com.solroria.main.auth.AuthApplierCallbackListener
import com.solroria.main.auth.AuthApplierDelegate
import com.solroria.main.auth.PlayerEntitlement
import com.solroria.main.components.DataSourcesStreamManager
import com.solroria.main.components.NotificationHandlingManager
import com.solroria.main.components.ResourceLoader
import com.solroria.main.components.auth.AuthHandler
import com.solroria.main.datasources.DataSourcesStream
import com.solroria.main.di.AdInsertionApplication
import com.solroria.main.events.AuthErrorEvent
import com.solroria.main.events.AvailableCameraNamesEvent
import com.solroria.main.events.InitializationErrorEvent
import com.solroria.main.events.LanguagesLoadedEvent
import com.solroria.main.events.PlayerWarningEvent
import com.solroria.main.model.Pair
import com.solroria.main.parser.PlaylistInterceptor
import com.solroria.main.player.DebugAction
import com.solroria.main.player.RePlayer
import com.solroria.main.redux.ReStore
import com.solroria.main.redux.actions.AdClickedAction
import com.solroria.main.redux.actions.AppBackgroundedAction
import com.solroria.main.redux.actions.AppForegroundedAction
import com.solroria.main.redux.actions.AuthOverrideTokenSetAction
import com.solroria.main.redux.actions.DeviceIpDefinedAction
import com.solroria.main.redux.actions.LoadedCameraIdDefinedAction
import com.solroria.main.redux.actions.PlayWhenReadyChangedAction
import com.solroria.main.redux.actions.PlayerEntitlementSetAction
import com.solroria.main.redux.actions.PlayerVarsUpdatedAction
import com.solroria.main.redux.actions.PreRedirectPidDefinedAction
import com.solroria.main.redux.actions.ResourceUpdated
import com.solroria.main.redux.actions.RestartPlayerAction
import com.solroria.main.redux.actions.SetUsePrimaryCdnSourceAction
import com.solroria.main.redux.actions.VideoSourcePlaybackStartedAction
import com.solroria.main.redux.state.AppState
import com.solroria.main.scte35.SCTETracker
import com.solroria.videoadvertising.vast.models.VastAd
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ConflatedBroadcastChannel
import kotlinx.coroutines.channels.consumeEach
import org.apache.commons.lang3.SerializationUtils
import com.solroria.main.di.factory2
import com.solroria.main.di.factory3
import org.kodein.di.DI
import org.kodein.di.factory
import org.kodein.di.instance
import org.kodein.di.provider
import org.rekotlin.StoreSubscriber
import timber.log.Timber

/**
 * Subscribes to the store before any collaborator exists, which works because newState only
 * queues the state and returns, so its processing runs later on a Default thread.
 */
class AdSupportedPlayer(private val canvas: FrameLayout) :
  StoreSubscriber<AppState> {
  /**
   * Container built from the canvas context; every delegated dependency below resolves its binding
   * from it by tag.
   */
  private val kodein: DI by lazy { AdInsertionApplication(canvas.context).di }
  /**
   * Factory invoked once in init with the canvas, producing the view handed to the player factory.
   */
  private val rePlayerViewProvider: (FrameLayout) -> RePlayerView by kodein.factory<FrameLayout, RePlayerView>(
    tag = "RE_PLAYER_VIEW"
  )
  private val rePlayerProvider: (Context, RePlayerView) -> RePlayer by kodein.factory2<Context, RePlayerView, RePlayer>(
    tag = "RE_PLAYER"
  )
  private val resourceLoaderFactory: () -> ResourceLoader by kodein.provider<ResourceLoader>(
    tag = "RESOURCE_LOADER"
  )
  private val apiClient: ApiClient by kodein.instance<ApiClient>(
    tag = "API_CLIENT"
  )

  private val jsonConverter: JsonConverter by kodein.instance<JsonConverter>(tag = "JSON_CONVERTER")
  private val authApplierFactory: (VideoSource, Resource, AuthApplierCallbackListener) -> AuthApplierDelegate by
    kodein.factory3<VideoSource, Resource, AuthApplierCallbackListener, AuthApplierDelegate>(
      tag = "AUTH_APPLIER"
    )

  private val adManagerProvider: () -> ReAdManager by kodein.provider<ReAdManager>(
    tag = "RE_AD_MANAGER"
  )

  private val hlsPlaylistInterceptor: PlaylistInterceptor by kodein.instance<PlaylistInterceptor>(
    tag = "PLAYLIST_INTERCEPTOR"
  )

  private val currentCamera: MutableMap<String, String> = HashMap()
  private val lastReceivedSeekableRange: AtomicReference<SeekableRange> = AtomicReference()

  /**
   * Uses a plain Job, so an exception escaping any channel consumer or the state consumer cancels the
   * whole scope, and later launches on it no longer run.
   */
  private val subscriptionScope =
    CoroutineScope(Job() + Dispatchers.Default + CoroutineName("subscriptions"))

  /**
   * SupervisorJob keeps one failed load or auth task from cancelling its siblings; work runs on
   * the IO dispatcher.
   */
  private val ioScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

  private val stateChannel = Channel<AppState>(Channel.UNLIMITED)

  private lateinit var rePlayer: RePlayer
  private lateinit var resourceLoader: ResourceLoader
  private lateinit var dataSourcesStreamManager: DataSourcesStreamManager
  private var dataSourcesStream: DataSourcesStream? = null
  private lateinit var notificationHandlingManager: NotificationHandlingManager
  private lateinit var authHandler: AuthHandler
  private lateinit var scteTracker: SCTETracker
  private lateinit var adManager: ReAdManager
  /**
   * Assigned only from newState when a config state carries a resource, so reading it earlier
   * (getCurrentPid, restartRePlayer, onLoadedCameraIdChanged) throws
   * UninitializedPropertyAccessException.
   */
  private lateinit var resource: Resource
  private lateinit var preResolvedAdCues: Map<String, ResolvedAdCue>
  private lateinit var firstPdtTag: String
  var currentAdClickthroughUrl: String? = null

  /**
   * Last cue list passed to resolveAdCues; newState compares only its size with incoming cues.
   */
  private var adCues: List<AdCue>? = null
  /**
   * Last resolved list given to the player; null until the first resolution.
   */
  private var resolvedAdCues: List<ResolvedAdCue>? = null

  /**
   * Conflated channels keep only the newest value, so each consumer sees the latest item and the
   * getters read it through value or valueOrNull.
   */
  val leapChannel = ConflatedBroadcastChannel<Leap>()
  val pendingRedirectChannel = ConflatedBroadcastChannel<Notification?>()
  val loadedCameraChannel = ConflatedBroadcastChannel<String?>()
  val cameraNameMapChannel = ConflatedBroadcastChannel<MutableMap<String, String>>()
  val availableCCLangsChannel = ConflatedBroadcastChannel<List<MediaOption>?>()
  val availableAudioLangsChannel = ConflatedBroadcastChannel<List<MediaOption>?>()
  val shouldRestartChannel = ConflatedBroadcastChannel<Boolean?>()

  /**
   * These fields mirror the latest player state and are written from subscriptionScope threads;
   * the getters return whatever the last processed state held.
   */
  private var durationTime: ReTime = ReTime.ZERO_TIME
  private var playerWidth: Int = 0
  private var playerHeight: Int = 0
  private var volume: Float = 0f
  private var isLive: Boolean = false
  private var userRequestedCCLangOption: MediaOption? = null
  private var userRequestedAudioLangOption: MediaOption? = null
  private var usePrimaryCdnSource: Boolean = true
  private var currentAd: VastAd? = null
  private var currentTime: ReTime = ReTime.ZERO_TIME
  private var playWhenReady: Boolean = true
  private var playerStatus: PlayerStatus = PlayerStatus.UNINITIALIZED
  private var pdtStartTime: ReTime = ReTime.ZERO_TIME

  private lateinit var preferences: SharedPreferences

  /**
   * Order matters here: rePlayer must exist before a saved audio language can be applied, and the
   * channel consumers are registered last.
   */
  init {
    ReStore.store.subscribe(this@AdSupportedPlayer)
    preferences = canvas.context
      .getSharedPreferences("com.solroria.androidadinsertion", Context.MODE_PRIVATE)
    val userSelectedAudioLanguage: String? = preferences
      .getString("UserSelectedAudioLanguage", null)
    val rePlayerView = rePlayerViewProvider.invoke(canvas)
    this.rePlayer = rePlayerProvider(canvas.context, rePlayerView)

    this.resourceLoader = resourceLoaderFactory()
    this.dataSourcesStreamManager = DataSourcesStreamManager(apiClient).init()
    this.notificationHandlingManager = NotificationHandlingManager(jsonConverter)
    this.authHandler = AuthHandler(ioScope, authApplierFactory)

    this.scteTracker = SCTETracker(jsonConverter)
    this.adManager = adManagerProvider()

    // Restores the audio choice saved by audioMediaOptionSelected, using the stored string as both
    // language and name.
    if (userSelectedAudioLanguage != null) {
      audioMediaOptionSelected(MediaOption(MediaType.AUDIO,
        userSelectedAudioLanguage,
        userSelectedAudioLanguage))
    }

    registerSubscriptions(this.subscriptionScope) // Subscribe to channels

  }

  val eventBus: RxBus = OutboundBus.getOutboundBus()

  /**
   * States are queued and processed one at a time, in arrival order, by a single consumer on the
   * Default pool.
   */
  override fun newState(state: AppState) {
    stateChannel.trySend(state)
  }

  private suspend fun processState(state: AppState) {
    run {
      state.configState?.let { configState ->
        configState.leap?.let {
          // Any state carrying a leap resends it, so onLeapUpdated may run again with an unchanged
          // leap unless an unconsumed value is overwritten first.
          leapChannel.send(it)
        }
        configState.resource?.let { resource = it }
      }

      state.controllerState?.let { controllerState ->
        controllerState.pendingRedirect?.let {
          pendingRedirectChannel.send(it)
        }
        controllerState.loadedCameraId?.let { loadedCameraChannel.send(it) }
        controllerState.cameraNameMap?.let { cameraNameMapChannel.send(it.toMutableMap()) }
        usePrimaryCdnSource = controllerState.usePrimaryCdnSource
      }

      state.manifestState?.let { manifestState ->
        manifestState.firstPdtTag?.let {
          this@AdSupportedPlayer.firstPdtTag = it
        }
      }

      state.playerState?.let { playerState ->
        shouldRestartChannel.send(playerState.shouldRestart)
        playerWidth = playerState.width
        playerHeight = playerState.height
        volume = playerState.volume
        userRequestedAudioLangOption = playerState.activeAudioLanguage
        userRequestedCCLangOption = playerState.activeClosedCaptionLanguage
        durationTime = playerState.duration
        isLive = playerState.isLive
        availableCCLangsChannel.send(playerState.availableClosedCaptionLanguages)
        availableAudioLangsChannel.send(playerState.availableAudioLanguages)
        playWhenReady = playerState.playWhenReady
        currentTime = playerState.currentTime
        playerStatus = playerState.status
        pdtStartTime = playerState.pdtStartTime
      }

      state.adState?.let { adState ->
        adState.currentAd?.let {
          currentAd = it
        }
        // Cues are re-resolved only when the count changes. With adCues null, an empty incoming
        // list still resolves because null differs from 0; with 3 stored cues, a new list of 3 is
        // skipped and a list of 4 is resolved.
        adState.adCues?.let { cues ->
          this@AdSupportedPlayer.adCues.let {
            if (it?.size != cues.size) {
              resolveAdCues(cues)
            }
          }
        }
        adState.preResolvedAdCues?.let {
          this@AdSupportedPlayer.preResolvedAdCues = it
        }
      }
    }
  }

  /**
   * One child coroutine per channel, so a slow handler on one channel does not hold up the others;
   * each loop ends only when the scope is cancelled.
   */
  private fun registerSubscriptions(scope: CoroutineScope) {
    scope.launch {
      launch { stateChannel.consumeEach { processState(it) } }
      launch { leapChannel.openSubscription().consumeEach { onLeapUpdated(it) } }
      launch {
        pendingRedirectChannel.openSubscription().consumeEach { notification ->
          notification?.let { onPendingNotification(it) }
        }
      }
      // The camera id itself is ignored; any change just reloads a copy of the current resource.
      launch { loadedCameraChannel.openSubscription().consumeEach { onLoadedCameraIdChanged() } }
      launch { cameraNameMapChannel.openSubscription().consumeEach { onAvailableCameras(it) } }
      launch { shouldRestartChannel.openSubscription().consumeEach { restartRePlayer(it == true) } }
    }
  }

  /**
   * Reads the resource set by newState; for a non-PID resource it posts an initialization error
   * and returns null.
   */
  fun getCurrentPid(): String? {
    return if (this.resource is PidResource) {
      (this.resource as PidResource).pid
    } else {
      OutboundBus.post(InitializationErrorEvent.create("Resource does not require a PID"))
      null
    }
  }

  /**
   * A null entitlement posts both an auth error and a warning instead of dispatching.
   */
  fun setPlayerEntitlement(entitlement: PlayerEntitlement?) {
    entitlement?.let {
      ReStore.dispatchMain(PlayerEntitlementSetAction(it))
    } ?: run {
      val e = Exception("player entitlement is null")
      OutboundBus.post(AuthErrorEvent.createAuthErrorEvent("Failed to set player entitlement"))
      emitWarningEvent("Failed to set player entitlement", e)
    }
  }

  /**
   * Unlike destroy, this keeps the scopes and the store subscription alive. Reading the camera map
   * value throws if no map was ever sent; the catch turns that into a warning.
   */
  fun close() {
    try {
      cameraNameMapChannel.value.clear()
      currentCamera.clear()
      rePlayer.close()
    } catch (e: Exception) {
      emitWarningEvent("Failed to close", e)
    }
  }

  fun getActivePlayerState(): Boolean {
    return rePlayer.getActivePlayerState()
  }

  fun acceptAuthTokenOverride(authTokenOverride: String?) {
    authTokenOverride?.let { ReStore.dispatchMain(AuthOverrideTokenSetAction(it)) }
      ?: run {
        emitWarningEvent("Failed to accept auth token override",
          Exception("Failed to accept auth token override"))
      }
  }

  /**
   * Clears any clicked-ad state and marks playWhenReady before telling the player to start.
   */
  fun play() {
    try {
      ReStore.dispatchMain(AdClickedAction(null))
      ReStore.dispatchMain(PlayWhenReadyChangedAction(true))
      rePlayer.play()
    } catch (e: Exception) {
      emitWarningEvent("Failed to play", e)
    }
  }

  fun pause() {
    try {
      rePlayer.pause()
      ReStore.dispatchMain(PlayWhenReadyChangedAction(false))
    } catch (e: Exception) {
      emitWarningEvent("Failed to pause", e)
    }
  }

  /**
   * Seek target is whole seconds, wrapped as Seconds for the player.
   */
  fun seek(secondsToSeekTo: Long) {
    try {
      rePlayer.seek(Seconds(secondsToSeekTo))
    } catch (e: Exception) {
      emitWarningEvent("Failed to seek", e)
    }
  }

  /**
   * True only when the last processed state had playWhenReady set and READY status, so it can lag
   * behind the player.
   */
  fun isPlaying(): Boolean {
    return playWhenReady && playerStatus is PlayerStatus.READY
  }

  fun toggleQOSPanel(show: Boolean) {
    rePlayer.toggleQosPanel(show)
  }

  /**
   * Scopes are cancelled first so no channel handler runs against collaborators being disposed;
   * the store is disposed last, after unsubscribing. A throw from any step skips the remaining
   * steps and is reported as a warning.
   */
  fun destroy() {
    try {
      ioScope.cancel()
      subscriptionScope.cancel()
      ReStore.store.unsubscribe(this@AdSupportedPlayer)
      dataSourcesStream?.dispose()
      rePlayer.close()
      resourceLoader.dispose()
      dataSourcesStreamManager.dispose()
      notificationHandlingManager.dispose()
      authHandler.dispose()
      hlsPlaylistInterceptor.dispose()
      scteTracker.dispose()
      adManager.dispose()
      ReStore.disposeStore()
    } catch (e: Exception) {
      emitWarningEvent("Failed to destroy", e)
    }
  }

  fun getCurrentPosition(): Float {
    return currentTime.convertToDecimalSeconds()
  }

  /**
   * Adds the program-date-time start to the playback position, e.g. start 1000 s and position 30 s
   * gives 1030.0.
   */
  fun getAbsolutePosition(): Float = pdtStartTime.plus(currentTime).convertToDecimalSeconds()

  fun getAvailableCameras(): List<VideoSource> {
    return try {
      leapChannel.value.videoSources
    } catch (e: Exception) {
      emitWarningEvent("Failed to get available cameras", e)
      emptyList()
    }
  }

  /**
   * Records the current leap PID as the pre-redirect PID, pauses, then dispatches the camera id
   * with the current position. The store's controller state later feeds loadedCameraChannel, which
   * triggers a resource reload, and onLeapUpdated reads the id to pick a source.
   */
  fun loadCameraId(cameraId: String) {
    try {
      Timber.i("Attempting to set the camera live id now.... id = %s", cameraId)
      leapChannel.value.pid?.let {
        ReStore.dispatchMain(PreRedirectPidDefinedAction(it))
      }
      rePlayer.pause()
      ReStore.dispatchMain(LoadedCameraIdDefinedAction(cameraId, currentTime))
    } catch (e: Exception) {
      emitWarningEvent("Failed to load live camera", e)
    }
  }

  fun getDuration(): Float {
    return durationTime.convertToDecimalSeconds()
  }

  fun getPlaybackState(): String {
    return playerStatus.value
  }

  /**
   * Returns a 0 to 0 range when no range has been stored.
   */
  fun getSeekableRange(): SeekableRange {
    return lastReceivedSeekableRange.get() ?: SeekableRange(0f, 0f)
  }

  fun getStartDateTime(): Long {
    return pdtStartTime.asMilliSeconds()
  }

  fun getVideoHeight(): Int {
    return playerHeight
  }

  fun getVideoWidth(): Int {
    return playerWidth
  }

  private fun setClosedCaptionsMediaOption(ccMediaOption: MediaOption?) {
    try {
      val editor = preferences.edit()
      ccMediaOption?.let {
        Timber.i("Selected cc language from the user: %s", ccMediaOption.language)
        rePlayer.setCCLanguage(it)
        editor.apply()
      }
    } catch (e: Exception) {
      emitWarningEvent("Failed to set Closed Captions Language", e)
    }
  }

  /**
   * The language is saved only after the player accepts it, under the key init reads back on the
   * next launch.
   */
  private fun audioMediaOptionSelected(mediaOption: MediaOption?) {
    mediaOption?.let {
      try {
        rePlayer.setAudioLanguage(mediaOption)
        val editor = preferences.edit()
        editor.putString("UserSelectedAudioLanguage", mediaOption.language)
        editor.apply()
      } catch (e: Exception) {
        emitWarningEvent("Failed to set Audio Language", e)
      }
    }
  }

  /**
   * The language string doubles as the display name.
   */
  fun audioLanguageSelected(language: String?) {
    language?.let {
      val lang = setMediaOption("audio", it, it)
      audioMediaOptionSelected(lang)
    }
  }

  /**
   * A null language passes null to both the helper and the player.
   */
  fun setClosedCaptionsLanguage(language: String?) {
    language?.let {
      val lang = setMediaOption("closed_captions", language, language)
      setClosedCaptionsMediaOption(lang)
      rePlayer.setCCLanguage(lang)
    } ?: run {
      setClosedCaptionsMediaOption(null)
      rePlayer.setCCLanguage(null)
    }
  }

  /**
   * Kind is matched case-insensitively with Locale.ROOT so the device locale cannot change the
   * comparison; an unknown kind yields null.
   */
  private fun setMediaOption(kind: String,
                             language: String,
                             name: String): MediaOption? {

    val mediaType = when (kind.lowercase(Locale.ROOT)) {
      "audio" -> MediaType.AUDIO
      "closed_captions" -> MediaType.CLOSED_CAPTION
      else -> null
    }
    return mediaType?.let { MediaOption(it, language, name) }
  }

  fun getUserRequestedCCLang(): Pair<String>? {
    return userRequestedCCLangOption?.let { mediaOption ->
      Pair(mediaOption.language, mediaOption.name)
    }
  }

  fun getUserRequestedAudioLang(): Pair<String>? {
    return userRequestedAudioLangOption?.let { mediaOption ->
      Pair(mediaOption.language, mediaOption.name)
    }
  }

  /**
   * Returns an empty list when the latest available-language value is null.
   */
  fun getAvailableClosedCaptionsLanguagePairs(): List<Pair<String>> {
    val languagePair = mutableListOf<Pair<String>>()
    availableCCLangsChannel.value?.forEach {
      languagePair.add(Pair(it.language, it.name))
    }
    return languagePair
  }

  fun getAvailableAudioLanguagePairs(): List<Pair<String>> {
    val languagePair = mutableListOf<Pair<String>>()
    availableAudioLangsChannel.value?.forEach {
      languagePair.add(Pair(it.language, it.name))
    }
    return languagePair
  }

  fun getPlayerVolume(): Float {
    return volume
  }

  /**
   * Clamps to the 0 to 1 range before passing to the player: -0.5 becomes 0, 1.7 becomes 1, 0.4 is
   * kept. getPlayerVolume reports the store's value, not this argument.
   */
  fun setVolume(volume: Float) {
    val level = when {
      volume < 0 -> 0f
      volume > 1 -> 1f
      else -> volume
    }
    rePlayer.setVolume(level)
  }

  fun mute(mute: Boolean) {
    rePlayer.mute(mute)
  }

  fun seekToLive() {
    rePlayer.seekToLive()
  }

  /**
   * Runs on ioScope and dispatches player vars, the CDN flag, the device address when non-empty
   * and finally the resource itself, in that order.
   */
  fun load(resource: Resource) {
    ioScope.launch {
      ReStore.dispatchMain(PlayerVarsUpdatedAction(resource))
      ReStore.dispatchMain(SetUsePrimaryCdnSourceAction(usePrimaryCdnSource))

      val deviceAddress = resource.adSettings.addr
      if (deviceAddress.isNotEmpty()) {
        ReStore.dispatchMain(DeviceIpDefinedAction(deviceAddress))
      }
      try {
        ReStore.dispatchMain(ResourceUpdated(resource))
      } catch (e: Exception) {
        OutboundBus.post(InitializationErrorEvent.create("Could not load resource"))
        emitWarningEvent("Failed to load resource", e)
      }
    }
  }

  fun setResizeMode(videoResizeMode: VideoResizeMode) {
    rePlayer.setVideoResizeMode(videoResizeMode)
  }

  fun setVideoScalingMode(videoScaleMode: VideoScalingMode) {
    rePlayer.setVideoScalingMode(videoScaleMode)
  }

  /**
   * Records the lifecycle change in the store before pausing or resuming the player directly.
   */
  fun appBackgrounded() {
    ReStore.dispatchMain(AppBackgroundedAction())
    rePlayer.pause()
  }

  fun appForegrounded() {
    ReStore.dispatchMain(AppForegroundedAction())
    rePlayer.play()
  }

  /**
   * On a true restart request, any ad level other than NONE is changed in place to MIDROLL_ONLY on
   * the held resource object. That object is dispatched, and the restart flag is reset to false so
   * later states do not repeat the restart.
   */
  internal fun restartRePlayer(shouldRestart: Boolean) {
    if (shouldRestart) {
      val currentResource: Resource = this.resource
      if (currentResource.adLevel == AdLevel.NONE) {
        return
      }
      currentResource.adLevel = AdLevel.MIDROLL_ONLY
      ReStore.dispatchMain(PlayerVarsUpdatedAction(currentResource))
      ReStore.dispatchMain(RestartPlayerAction(false))
    }
  }

  private fun emitWarningEvent(reason: String, e: Throwable) {
    val warningEvent = PlayerWarningEvent.create(reason, e)
    OutboundBus.post(warningEvent)
  }

  /**
   * SerializationUtils.clone deep-copies the resource through Java serialization, so the
   * dispatched object is a new instance distinct from the held one. A failed copy is only logged.
   */
  internal fun onLoadedCameraIdChanged() {
    try {
      val playerVarsToLoad: Resource = SerializationUtils.clone(this.resource)
      ReStore.dispatchMain(ResourceUpdated(playerVarsToLoad))
    } catch (e: Exception) {
      Timber.e(e, "Error handling onLoadedCameraIdChanged")
    }
  }

  internal fun onLanguagesLoadedDefined(languagesLoadedEvent: LanguagesLoadedEvent) {
    OutboundBus.post(languagesLoadedEvent)
  }

  internal fun onAvailableCameras(cameraNames: Map<String, String>) {
    val availableCameraNamesEvent = AvailableCameraNamesEvent.createEvent(cameraNames)
    OutboundBus.post(availableCameraNamesEvent)
  }

  /**
   * Does nothing when the notification has no display text; otherwise any pending notification is
   * removed before the new text is loaded.
   */
  internal fun onPendingNotification(notification: Notification) {
    notification.displayText?.text?.let {
      rePlayer.removePendingNotification()
      rePlayer.loadPendingNotification(it)
    }
  }

  /**
   * With no camera id yet, valueOrNull gives null and the leap's selected source is used; a null
   * result dispatches nothing.
   */
  internal fun onLeapUpdated(leap: Leap) {
    val videoSource = determineWhichVideoSourceToPlay(leap, loadedCameraChannel.valueOrNull)
    videoSource?.let {
      ReStore.dispatchMain(VideoSourcePlaybackStartedAction(it))
    }
  }

  /**
   * Stores the incoming cues before resolving, so the next newState size check uses them even when
   * the player is not re-prepared. The player gets cues only when the resolved count differs from
   * the previous one: 2 then 2 is skipped, while null then 0 is prepared because null never equals
   * a size.
   */
  internal suspend fun resolveAdCues(cues: List<AdCue>) {
    adCues = cues
    val preparedCues = adManager.resolveAdCues(cues)

    val newSize = preparedCues.size
    val oldSize = resolvedAdCues?.size

    when (newSize) {
      oldSize -> {}
      else -> {
        resolvedAdCues = preparedCues
        Timber.i("[AdTracking] prepare resolvedAdCues: size=${preparedCues.size}")
        rePlayer.prepareAdCues(preparedCues)
      }
    }
  }

  /**
   * An empty source list posts a warning and returns null. Otherwise ids are compared
   * case-insensitively, skipping empty ids, and the first match wins, so "CAM2" selects a source
   * with id "cam2". With no match, a warning and an initialization error are posted and the leap's
   * selected source is used instead.
   */
  private fun determineWhichVideoSourceToPlay(leap: Leap, loadedCameraId: String?): VideoSource? {
    if (leap.videoSources.isEmpty()) {
      Timber.w("No video sources found in leap.")
      (PlayerWarningEvent.create("No video sources found in leap.")).apply {
        OutboundBus.post(this)
      }

      return null
    }

    val videoSources = leap.videoSources
    return when {
      loadedCameraId == null -> leap.selectedVideoSource
      else -> {
        var index = 0
        var found: VideoSource? = null

        while (index < videoSources.size && found == null) {
          val videoSource = videoSources[index]
          val id = videoSource.id

          if (!TextUtils.isEmpty(id) && id.equals(loadedCameraId, true)) {
            found = videoSource
          }
          index++
        }
        if (found == null) {
          Timber.w("Camera id specified but camera not found in leap response")
          (PlayerWarningEvent.create("Camera id specified but camera not found " +
            "in leap response")).apply {
            OutboundBus.post(this)
          }

          OutboundBus.post(InitializationErrorEvent.create("Invalid leap config: " +
            "Camera id specified but camera not found in leap"))

          leap.selectedVideoSource
        } else found
      }
    }
  }

  /**
   * Passed straight to the player.
   */
  fun performDebugAction(action: DebugAction) {
    rePlayer.performDebugAction(action)
  }
}
