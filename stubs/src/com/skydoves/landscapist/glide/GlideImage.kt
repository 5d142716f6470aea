// Stand-in for landscapist's GlideImage (not served): only the members the app calls.
package com.skydoves.landscapist.glide

import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.painterResource
import androidx.core.graphics.drawable.toBitmap
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.skydoves.landscapist.ImageOptions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads the model with Glide off the main thread and draws the result with the image options.
 * While loading it shows [loading], on failure [failure]; in a layout preview it shows
 * [previewPlaceholder] when one is given.
 */
@Composable
fun GlideImage(
    imageModel: () -> Any?,
    modifier: Modifier = Modifier,
    requestBuilder: @Composable () -> RequestBuilder<Drawable> = { Glide.with(LocalContext.current).asDrawable() },
    imageOptions: ImageOptions = ImageOptions(),
    @DrawableRes previewPlaceholder: Int = 0,
    loading: @Composable (BoxScope.(GlideImageState.Loading) -> Unit)? = null,
    failure: @Composable (BoxScope.(GlideImageState.Failure) -> Unit)? = null,
) {
    if (LocalInspectionMode.current && previewPlaceholder != 0) {
        Image(
            painter = painterResource(previewPlaceholder),
            contentDescription = imageOptions.contentDescription,
            modifier = modifier,
            alignment = imageOptions.alignment,
            contentScale = imageOptions.contentScale,
        )
        return
    }
    val model = imageModel()
    val builder = requestBuilder()
    var state: GlideImageState by remember(model) { mutableStateOf(GlideImageState.Loading) }
    LaunchedEffect(model) {
        state = withContext(Dispatchers.IO) {
            try {
                GlideImageState.Success(builder.load(model).submit().get())
            } catch (e: Exception) {
                GlideImageState.Failure(e)
            }
        }
    }
    Box(modifier) {
        // A loaded drawable is drawn as a still bitmap, so an animated drawable shows a single
        // frame, whereas landscapist draws the drawable itself through a painter.
        when (val current = state) {
            is GlideImageState.Loading -> loading?.invoke(this, current)
            is GlideImageState.Failure -> failure?.invoke(this, current)
            is GlideImageState.Success -> Image(
                bitmap = current.drawable.toBitmap().asImageBitmap(),
                contentDescription = imageOptions.contentDescription,
                modifier = Modifier.matchParentSize(),
                alignment = imageOptions.alignment,
                contentScale = imageOptions.contentScale,
            )
        }
    }
}
