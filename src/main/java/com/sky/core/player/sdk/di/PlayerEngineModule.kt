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
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.factory
import org.kodein.di.instance
import org.kodein.di.singleton
import java.util.Queue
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
        }
    }
}
