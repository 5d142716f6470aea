/*
 * Binds an EyebrowView by handing it the data provider given at construction, on every bind. The
 * view id defaults to R.id.eyebrow_view.
 */
package com.cylara.adapters.component

import androidx.annotation.IdRes
import com.cylara.R
import com.cylara.views.EyebrowDataProvider
import com.cylara.views.EyebrowView

class EyebrowComponent(
    private val eyebrowDataProvider: EyebrowDataProvider,
    @IdRes viewId: Int = R.id.eyebrow_view
) : Component<EyebrowView>(viewId, EyebrowView::class.java) {

    override fun onBind(view: EyebrowView) {
        view.bind(eyebrowDataProvider)
    }
}
