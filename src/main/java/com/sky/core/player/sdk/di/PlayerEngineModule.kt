/*
 * Supplies player-engine objects that depend on Android services and on the running players. The
 * captioning manager and the prefetch bitrate selector are singletons whose inputs come from other
 * bindings. Each request for a Queue instead builds a new priority queue of players.
 */
package com.sky.core.player.sdk.di

import android.content.Context
import android.view.accessibility.CaptioningManager
import com.sky.core.player.sdk.playerEngine.playerBase.PrefetchBitrateSelector
import com.sky.core.player.sdk.playerEngine.playerBase.VideoPlayer
import androidx.media3.datasource.cache.CacheDataSource
import com.comcast.helio.api.HelioVideoEngineBuilder
import com.comcast.helio.util.ObservableCap
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.data.PlayerEngineItemArgs
import com.sky.core.player.sdk.debug.DeviceHealthCollector
import com.sky.core.player.sdk.debug.DeviceHealthCollectorArgs
import com.sky.core.player.sdk.debug.VideoDebugEventProvider
import com.sky.core.player.sdk.debug.VideoDebugEventProviderImpl
import com.sky.core.player.sdk.playerEngine.playerBase.MaximumVideoQualitySelector
import com.sky.core.player.sdk.playerEngine.playerBase.MaximumVideoQualitySelectorImpl
import com.sky.core.player.sdk.playerEngine.playerBase.MediaFactory
import com.sky.core.player.sdk.playerEngine.playerBase.PlayerComponentFactoryCreator
import com.sky.core.player.sdk.playerEngine.playerBase.PlayerEngineItemInternal
import com.sky.core.player.sdk.playerEngine.playerBase.StuckSubtitleRemover
import com.sky.core.player.sdk.playerEngine.playerBase.adbreakmanager.CSAIAdBreakManager
import com.sky.core.player.sdk.playerEngine.playerBase.adbreakmanager.CSAIAdBreakManagerImpl
import com.sky.core.player.sdk.playerEngine.playerBase.adbreakmanager.CSAIAdBreakMapperArgs
import com.sky.core.player.sdk.playerEngine.playerBase.adbreakmanager.CSAIAdBreakMapperImpl
import com.sky.core.player.sdk.playerEngine.playerBase.adbreakmanager.SSAIAdBreakManager
import com.sky.core.player.sdk.playerEngine.playerBase.adbreakmanager.SSAIAdBreakManagerImpl
import com.sky.core.player.sdk.playerEngine.playerBase.seek.LiveSeekControllerImpl
import com.sky.core.player.sdk.playerEngine.playerBase.seek.SeekController
import com.sky.core.player.sdk.playerEngine.playerBase.seek.SeekControllerArgs
import com.sky.core.player.sdk.playerEngine.playerBase.seek.VodSeekControllerImpl
import com.sky.core.player.sdk.playerEngine.playerBase.stallchecker.DualMethodStallChecker
import com.sky.core.player.sdk.playerEngine.playerBase.vod.VodPlayerEngineItemImpl
import com.sky.core.player.sdk.playerEngine.playerBase.live.LivePlayerEngineItemImpl
import com.sky.core.player.sdk.playerEngine.playerBase.csaiadprovider.LiveCSAIPlayerPositionProvider
import com.sky.core.player.sdk.playerEngine.playerBase.csaiadprovider.LiveCSAIPlayerPositionProviderImpl
import com.sky.core.player.sdk.playerEngine.playerBase.scte35.ScteSignalManager
import com.sky.core.player.sdk.playerEngine.playerBase.patch.MergerDashManifestPatcherImpl
import com.sky.core.player.sdk.playerEngine.playerBase.patch.MergerDashManifestPatcherImplArgs
import com.comcast.helio.source.dash.patch.DashManifestPatcher
import org.kodein.di.DI
import org.kodein.di.provider
import org.kodein.di.bind
import org.kodein.di.factory
import org.kodein.di.instance
import org.kodein.di.singleton
import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.PriorityBlockingQueue

internal object PlayerEngineModule {

    fun module(): DI.Module {
        return DI.Module(
            name = "PlayerEngineModule"
        ) {
            bind<CaptioningManager>() with singleton {
                // Needs a Context bound elsewhere, such as the one FlavorDependentModule provides,
                // and is looked up once.
                instance<Context>().getSystemService(Context.CAPTIONING_SERVICE) as CaptioningManager
            }

            // The factory argument is ignored. Every request returns a new queue, and players at
            // its head have the earliest start timestamp.
            bind<Queue<*>>() with factory { _: Any ->
                val queueComparator = { first: VideoPlayer, second: VideoPlayer ->
                    first.getStartTimeStamp().compareTo(second.getStartTimeStamp())
                }
                // 4 is only the starting capacity, and the queue grows beyond it.
                PriorityBlockingQueue<VideoPlayer>(4, Comparator(queueComparator))
            }

            bind<PrefetchBitrateSelector>() with singleton {
                PrefetchBitrateSelector(
                    activeNetworkInfoAdapter = instance()
                )
            }

            // The engine item of a session and what it resolves (written from PlayerEngineItemImpl's
            // lookups): live playback types (Linear, SingleLiveEvent) get the live item, the others
            // the VOD item.
            bind<PlayerEngineItemInternal>() with factory { args: PlayerEngineItemArgs ->
                if (PlaybackType.isLive(args.playbackType)) {
                    LivePlayerEngineItemImpl(args.videoPlayerView, args.capabilities, args.configuration, args.playbackType, args.internalPlaybackEventListener, di)
                } else {
                    VodPlayerEngineItemImpl(args.videoPlayerView, args.capabilities, args.configuration, args.playbackType, args.internalPlaybackEventListener, di)
                }
            }
            bind<LiveCSAIPlayerPositionProvider>() with provider { LiveCSAIPlayerPositionProviderImpl(instance(tag = "MAIN_THREAD_COROUTINE_SCOPE")) }
            bind<ScteSignalManager>() with provider { ScteSignalManager() }
            // The live item's manifest patcher for an infinite DVR window.
            bind<DashManifestPatcher>() with factory { args: MergerDashManifestPatcherImplArgs -> MergerDashManifestPatcherImpl(args) }
            bind<HelioVideoEngineBuilder>() with provider { HelioVideoEngineBuilder() }
            bind<PlayerComponentFactoryCreator>() with singleton { PlayerComponentFactoryCreator() }
            bind<VideoDebugEventProvider>() with factory { builder: HelioVideoEngineBuilder -> VideoDebugEventProviderImpl(builder) }
            // Offline media get a cache factory without a cache (no offline cache is bound in the
            // core container); prefetched media are read through the prefetch module's cache.
            bind<MediaFactory>() with provider { MediaFactory(CacheDataSource.Factory(), instance(tag = "prefetch_storage_cache")) }
            // Each seek controller's queue of (position ms, exact) seeks to run after an ad break.
            bind<Queue<Pair<Long, Boolean>>>() with provider { ConcurrentLinkedQueue() }
            bind<SeekController>() with factory { args: SeekControllerArgs ->
                if (PlaybackType.isLive(args.playbackType)) LiveSeekControllerImpl(di) else VodSeekControllerImpl(di)
            }
            bind<StuckSubtitleRemover>() with factory { clearSubtitles: () -> Unit ->
                StuckSubtitleRemover(instance(), instance(), instance(tag = "MAIN_THREAD_COROUTINE_SCOPE"), clearSubtitles)
            }
            bind<MaximumVideoQualitySelector>() with provider { MaximumVideoQualitySelectorImpl() }
            bind<DualMethodStallChecker>() with provider { DualMethodStallChecker(instance()) }
            bind<SSAIAdBreakManager>() with provider { SSAIAdBreakManagerImpl() }
            bind<CSAIAdBreakManager>() with factory { args: CSAIAdBreakMapperArgs ->
                CSAIAdBreakManagerImpl(CSAIAdBreakMapperImpl(args.onHelioAdBreakCreationError, args.onHelioAdCreationError))
            }
            bind<DeviceHealthCollector>() with factory { args: DeviceHealthCollectorArgs -> DeviceHealthCollector(args.videoDebugEventProvider, di) }
            bind<ObservableCap>() with provider { ObservableCap() }
        }
    }
}
