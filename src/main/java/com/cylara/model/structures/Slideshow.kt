package com.cylara.model.structures

import com.fasterxml.jackson.annotation.JsonTypeInfo

/**
 * A photo gallery item ("type": "slideshow"): the ContentItem fields describe its title page,
 * images holds the photos in order.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, defaultImpl = Slideshow::class)
class Slideshow : ContentItem() {
    var images: Array<SlideshowImage>? = null

    /** One photo with its own title, caption and credits. */
    class SlideshowImage {
        var id: String? = null
        var url: String? = null
        var imageURL: ImageURL? = null
        var headline: String? = null
        var caption: String? = null
        var author: String? = null
        var copyright: String? = null
    }
}
