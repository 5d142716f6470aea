package com.cylara.image

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.ModelLoader
import java.io.InputStream
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Images: the loader asks the image service for the size the target view wants. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class NBCImageUrlLoaderTest {
    /** Stands for the network loader: hands back the URL it was asked for as the load's key. */
    private val network = object : ModelLoader<GlideUrl, InputStream> {
        // The fetcher does nothing; only the key built from the model is read.
        override fun buildLoadData(model: GlideUrl, width: Int, height: Int, options: Options) =
            ModelLoader.LoadData(model, object : DataFetcher<InputStream> {
                override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in InputStream>) {}
                override fun cleanup() {}
                override fun cancel() {}
                override fun getDataClass() = InputStream::class.java
                override fun getDataSource() = DataSource.REMOTE
            })

        override fun handles(model: GlideUrl) = true
    }

    private fun requestedUrl(imageUrl: String, view: NBCImageView?): String {
        // The view option is set only when a view is given; otherwise the options stay empty.
        val options = Options().apply { if (view != null) set(NBCImageUrlLoader.IMAGE_VIEW, view) }
        val loadData = NBCImageUrlLoader(network).buildLoadData(ImageDataModel(imageUrl), 640, 360, options)!!
        return (loadData.sourceKey as GlideUrl).toStringUrl()
    }

    @Test
    fun theViewsOwnSizeAndModeWinOverTheMeasuredSize() {
        val view = NBCImageView(ApplicationProvider.getApplicationContext<Application>()).apply {
            imageWidth = 320
            imageHeight = 180
            aimsMode = AIMSDataModel.AIMSMode.CENTER_CROP
        }
        // The view's 320×180 replaces Glide's 640×360, and CENTER_CROP turns the last field from 5
        // into 2; in both cases the /i/ path becomes /j/.
        assertEquals("https://media1.images.example/j/newscms/a.320;180;7;70;2.jpg",
            requestedUrl("https://media1.images.example/i/newscms/a.jpg", view))
        assertEquals("https://media1.images.example/j/newscms/a.640;360;7;70;5.jpg",
            requestedUrl("https://media1.images.example/i/newscms/a.jpg", null))
    }
}
