/*
 * Builds the module that places the Android Context in the container, so other modules' bindings
 * that ask for a Context can resolve it.
 */
package com.sky.core.player.sdk.di

import android.content.Context
import com.sky.core.player.sdk.playerEngine.playerBase.HelioAudioTrackFilterAdapter
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance

internal object FlavorDependentModule {

    fun module(t: Context): DI.Module {
        return DI.Module(
            name = "FlavorDependentModule-media3Player"
        ) {
            // This is the Context that PlayerEngineModule's CaptioningManager binding asks for.
            bind<Context>() with instance(t)
        }
    }

    /**
     * Carries an optional audio track filter, which may be null.
     */
    internal data class TrackSelectorArgs(val audioFilter: HelioAudioTrackFilterAdapter?)
}
