/*
 * A Glide bitmap transformation that circle-crops each image to the requested output size.
 * Equality, hash code and the disk-cache key all come from one fixed id, so every instance counts
 * as the same transformation and shares cached results.
 */
package com.cylara.image

import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

/** Crops an image to the circle that fills the target size (round avatars and logos). */
class CircleBitmapTransform : BitmapTransformation() {
    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap =
        TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight)

    /**
     * The transformation has no parameters, so the id's bytes alone are enough to tell its cached
     * output apart.
     */
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID.toByteArray(CHARSET))
    }

    override fun equals(other: Any?): Boolean = other is CircleBitmapTransform

    override fun hashCode(): Int = ID.hashCode()

    private companion object {
        const val ID = "com.cylara.image.CircleBitmapTransform"
    }
}
