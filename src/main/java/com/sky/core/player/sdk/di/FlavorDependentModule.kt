/*
 * Builds the module that places the Android Context in the container, so other modules' bindings
 * that ask for a Context can resolve it, and the track selector of download helpers.
 */
package com.sky.core.player.sdk.di

import android.content.Context
import com.sky.core.player.sdk.playerEngine.playerBase.HelioAudioTrackFilterAdapter
import org.kodein.di.DI
import androidx.media3.exoplayer.trackselection.AdaptiveTrackSelection
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import com.comcast.helio.api.player.trackselection.HelioTrackSelector
import org.kodein.di.bind
import org.kodein.di.factory
import org.kodein.di.instance

internal object FlavorDependentModule {

    fun module(t: Context): DI.Module {
        return DI.Module(
            name = "FlavorDependentModule-media3Player"
        ) {
            // This is the Context that PlayerEngineModule's CaptioningManager binding asks for.
            bind<Context>() with instance(t)
            // The track selector a download helper selects with (prefetch), keeping the audio
            // tracks the optional filter passes.
            bind<DefaultTrackSelector>() with factory { args: TrackSelectorArgs ->
                HelioTrackSelector(t, DefaultTrackSelector.Parameters.getDefaults(t), AdaptiveTrackSelection.Factory(), args.audioFilter)
            }
        }
    }

    /**
     * Carries an optional audio track filter, which may be null.
     */
    internal data class TrackSelectorArgs(val audioFilter: HelioAudioTrackFilterAdapter?)
}
