/*
 * Shows a front's vertical video module in the list: the tile is a ComposeView that draws
 * VerticalVideoModuleItem, whose tiles open the vertical video playlist.
 */
package com.cylara.adapters.component

import android.view.View
import androidx.compose.ui.platform.ComposeView
import com.cylara.R
import com.cylara.composables.modules.VerticalVideoModuleItem
import com.cylara.model.modules.VerticalVideoModule

class VerticalVideoHolder(private val module: VerticalVideoModule) : ComponentItem(
    (module.id?.hashCode() ?: module.hashCode()).toLong(),
    0L,
    R.layout.tile_vertical_video_module
),
    ComponentBinding {

    override fun bind(view: View) {
        (view as ComposeView).setContent { VerticalVideoModuleItem(module) }
    }
}
