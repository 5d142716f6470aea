/*
 * Handles MediaPlayer errors for an NBCExoMediaVideoView. It logs and reports every error, then
 * either reloads the video or tells the user about a network problem.
 */
package com.cylara.video

import android.media.MediaPlayer
import android.widget.Toast
import com.cylara.R
import com.cylara.injection.AppModule
import com.cylara.instrumentation.NBCLog
import com.cylara.model.structures.NBCVideoInfo

open class NBCMediaPlayerErrorListener(private val vidItem: NBCVideoInfo?, private val videoView: NBCExoMediaVideoView) : MediaPlayer.OnErrorListener
{
 private val connectivityHelper = AppModule.connectivityHelper
 private val crashManager = AppModule.crashManager
 private val context = AppModule.context

 override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
     NBCLog.e("VideoErrorHelper", "Failed to play video: ${vidItem?.id}")
     NBCLog.e("VideoErrorHelper", "contentSrc: ${vidItem?.contentSrc}")
     crashManager.reportNonfatal(Exception("ExoMediaVideoView Error"), "Video info: ${vidItem?.id} ${vidItem?.contentSrc}")
     // If playback had started, only a position above 10000, such as 15000, triggers a reload and
     // restart. A position from 1 to 10000 does nothing more.
     if (videoView.currentPosition > 0) {
         if (videoView.currentPosition > 10000) {
             videoView.reloadVideo()
             // start is posted so it runs after the reload call has returned.
             videoView.post { videoView.start() }
         }
     } else {
         // With no position yet, a null active network selects the no-connection message, and any
         // other case selects the general failure message.
         if (connectivityHelper.getActiveNetworkInfo(context) == null) {
             NBCLog.w("DEBUG", "mp error no net")
             Toast.makeText(context, R.string.network_failure_video_no_conn, Toast.LENGTH_LONG).show()
         } else {
             NBCLog.w("DEBUG", "mp error something else")
             Toast.makeText(context, R.string.network_failure_video, Toast.LENGTH_LONG).show()
         }
     }
     // Returning true marks the error as handled, so MediaPlayer does not go on to call its
     // completion listener.
     return true
 }
}
