/*
 * Glide loader that turns an AIMS model into a url for the requested size, and lets an
 * NBCImageView override width, height and mode.
 */
package com.cylara.image

import android.widget.ImageView

import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader

class AIMSUrlLoader(private val imageView: ImageView) : BaseGlideUrlLoader<AIMSDataModel>(imageView.context) {
    override fun getUrl(model: AIMSDataModel?, width: Int, height: Int): kotlin.String? {
        var outputWidth = width
        var outputHeight = height
        var aimsMode = AIMSDataModel.AIMSMode.SMART_T_CROP
        if(imageView is NBCImageView) {
            // Only positive overrides replace Glide's size, so an aimsWidth of 0 keeps Glide's
            // width.
            if(imageView.aimsWidth > 0)
                outputWidth = imageView.aimsWidth
            if(imageView.aimsHeight > 0)
                outputHeight = imageView.aimsHeight
            aimsMode = imageView.aimsMode
        }
        // A null model yields a null url.
        return model?.buildUrl(outputWidth, outputHeight, aimsMode)
    }
}
