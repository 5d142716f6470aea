/*
 * Checks CloudinaryDataModel.buildUrl. A 16:9 crop puts its transform right after /upload/, with
 * the 640 width but not the 360 height. FULL_SIZE, and an image URL without that path, come back
 * unchanged.
 */
package com.cylara.image

import com.cylara.image.CloudinaryDataModel.CloudinaryCrop
import org.junit.Assert.assertEquals
import org.junit.Test

class CloudinaryDataModelTest {
    private val url = "https://media-cdn.images.example/image/upload/sample/2024_07/a.jpg"

    @Test
    fun theCropGoesRightAfterUploadAndOtherUrlsStayAsTheyAre() {
        assertEquals(
            "https://media-cdn.images.example/image/upload/c_fill,g_auto,ar_16:9,w_640/sample/2024_07/a.jpg",
            CloudinaryDataModel(url).buildUrl(640, 360, CloudinaryCrop.APPS_16X9)
        )
        assertEquals(url, CloudinaryDataModel(url).buildUrl(640, 360, CloudinaryCrop.FULL_SIZE))
        val aims = "https://media1.images.example/i/newscms/a.gif"
        assertEquals(aims, CloudinaryDataModel(aims).buildUrl(640, 360, CloudinaryCrop.APPS_1X1))
    }
}
