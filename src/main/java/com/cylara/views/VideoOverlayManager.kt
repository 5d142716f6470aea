package com.cylara.views

import android.content.Intent
import android.view.ViewGroup
import com.cylara.chromecast.CastManager
import com.cylara.injection.AppModule
import com.google.android.gms.cast.MediaStatus

/**
 * An overlay manager whose content is a video player. It builds the player on demand
 * (createNewContent), hands playback to a cast device once one connects (launchVideoOnCast), and
 * maps the system PiP play/pause control to the player.
 */
abstract class VideoOverlayManager<T : VideoPipView>(
    overlay: FullscreenToolbarOverlay,
    bottomAnchor: NBCBottomNavigationView,
    pipContainer: ViewGroup
) : PipOverlayManager<T>(overlay, bottomAnchor, pipContainer), CastManager.Listener {

    protected val castManager: CastManager = AppModule.castManager

    abstract fun createNewContent(): T

    abstract fun launchVideoOnCast()

    /**
     * Control type 1 means play and 2 means pause; any other value, including a missing extra
     * that reads as 0, is ignored.
     */
    override fun processPipIntent(intent: Intent?) {
        if (intent?.action == "media_control") {
            when (intent.getIntExtra("control_type", 0)) {
                systemPipActions.CONTROL_TYPE_PLAY -> pipContent?.systemPipResume()
                systemPipActions.CONTROL_TYPE_PAUSE -> pipContent?.systemPipPause()
            }
        }
    }

    /**
     * A cast device that connects while a video is open takes over its playback.
     */
    override fun onConnected() {
        if (pipContent != null) {
            launchVideoOnCast()
        }
    }

    override fun onDisconnected() {
    }

    override fun onMediaStatusChange(mediaStatus: MediaStatus) {
    }

    override fun onMetadataChange(videoId: String?, playlistId: String?, hostId: String?) {
    }
}
