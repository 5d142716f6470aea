/*
 * Stand-in for the helio player engine (com.comcast.helio, not served by any registry): the
 * views the engine renders into, given by the SDK's VideoPlayerView.
 */
package com.comcast.helio.api

import android.view.View
import android.widget.FrameLayout

interface HelioVideoViewProvider {
    /** The surface (SurfaceView or TextureView) of the main content. */
    fun provideMainContentView(): View

    /** A second surface for ads, or null to play ads on the main one. */
    fun provideAdContentView(): View?

    /** Where the engine puts its subtitle view. */
    fun provideSubtitleViewContainer(): FrameLayout
}
