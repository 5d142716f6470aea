/*
 * Picks a url builder by the first check that matches: Cloudinary when ImageUtils.cloudinary is
 * set and that model matches, then AIMS, then Telemundo. Otherwise it returns the url unchanged,
 * or an empty string for null.
 */
package com.cylara.image

class ImageDataModel(private val imageUrl: String?) {
    fun buildUrl(
        width: Int,
        height: Int,
        aimsMode: AIMSDataModel.AIMSMode,
        cloudinaryMode: CloudinaryDataModel.CloudinaryCrop
    ): String {
        return if (ImageUtils.cloudinary && CloudinaryDataModel(imageUrl).isThisModel()) {
            return CloudinaryDataModel(imageUrl).buildUrl(width, height, cloudinaryMode)
        } else if (AIMSDataModel(imageUrl).isThisModel()) {
            return AIMSDataModel(imageUrl).buildUrl(width, height, aimsMode)
        } else if (TelemundoDataModel(imageUrl).isThisModel()) {
            return TelemundoDataModel(imageUrl).buildUrl(width, height)
        } else {
            imageUrl ?: ""
        }
    }
}
