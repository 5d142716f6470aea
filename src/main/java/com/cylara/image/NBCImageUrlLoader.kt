package com.cylara.image

import android.widget.ImageView
import com.bumptech.glide.load.Option
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader
import java.io.InputStream

/**
 * Glide loader for [ImageDataModel]: turns the model into the sized image-service URL. The size is
 * the one Glide measured unless the target (passed in the request's [IMAGE_VIEW] option) is an
 * [NBCImageView] with its own width/height, whose AIMS mode and Cloudinary crop are used too.
 */
class NBCImageUrlLoader(concreteLoader: ModelLoader<GlideUrl, InputStream>) :
    BaseGlideUrlLoader<ImageDataModel>(concreteLoader) {

    override fun handles(model: ImageDataModel): Boolean = true

    override fun getUrl(model: ImageDataModel, width: Int, height: Int, options: Options): String {
        var outputWidth = width
        var outputHeight = height
        var aimsMode = AIMSDataModel.AIMSMode.SMART_T_CROP
        var cloudinaryCrop = CloudinaryDataModel.CloudinaryCrop.FIT
        val imageView = options.get(IMAGE_VIEW)
        if (imageView is NBCImageView) {
            if (imageView.imageWidth > 0) outputWidth = imageView.imageWidth
            if (imageView.imageHeight > 0) outputHeight = imageView.imageHeight
            aimsMode = imageView.aimsMode
            cloudinaryCrop = imageView.cloudinaryCrop
        }
        return model.buildUrl(outputWidth, outputHeight, aimsMode, cloudinaryCrop)
    }

    class Factory : ModelLoaderFactory<ImageDataModel, InputStream> {
        override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<ImageDataModel, InputStream> =
            NBCImageUrlLoader(multiFactory.build(GlideUrl::class.java, InputStream::class.java))

        override fun teardown() {}
    }

    companion object {
        /** The view an image request loads into. */
        @JvmField
        val IMAGE_VIEW: Option<ImageView> = Option.memory("com.cylara.image.NBCImageUrlLoader.IMAGE_VIEW")
    }
}
