/*
 * Holds the per-playback values that the player factory binding in PlayerInjector unpacks into the
 * ReExoPlayer constructor; only restartState may be null.
 */
package com.solroria.adinsertion.di

import android.net.Uri
import android.widget.FrameLayout

import com.solroria.adinsertion.RestartState
import com.solroria.adinsertion.StallData
import com.solroria.adinsertion.components.drm.DrmApiCaller
import com.solroria.common.models.BufferOptions

data class PlayerFactoryParams(
        val uri: Uri,
        val frameLayout: FrameLayout,
        val drmApiCaller: DrmApiCaller,
        val stallData: StallData,
        val bufferOptions: BufferOptions,
        val restartState: RestartState?
)
