// Stand-in for landscapist's GlideImageState (not served): only the members the app calls.
package com.skydoves.landscapist.glide

import android.graphics.drawable.Drawable

/** Where a Glide load stands. */
sealed class GlideImageState {
    data object Loading : GlideImageState()

    data class Success(val drawable: Drawable) : GlideImageState()

    data class Failure(val reason: Throwable?) : GlideImageState()
}
