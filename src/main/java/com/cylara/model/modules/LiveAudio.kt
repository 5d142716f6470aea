/*
 * Plain holder for a live audio stream: title, description, tracking analytics and the stream URL.
 * It also holds provider, full-screen, controller and brand images, each given both as a string
 * and as an ImageURL. It does not extend Module and carries no type info, so it is read as an
 * ordinary nested object.
 */
package com.cylara.model.modules

import com.cylara.model.structures.Analytics
import com.cylara.model.structures.ImageURL

class LiveAudio {
    var title : String? = null
        private set
    var description : String? = null
        private set
    var tracking: Analytics? = null
        private set
    var streamUrl: String? = null
        private set
    var providerImage: String? = null
        private set
    var providerImageURL : ImageURL? = null
        private set
    var fullScreenImage : String? = null
        private set
    var fullScreenImageURL: ImageURL? = null
        private set
    var controllerImage: String? = null
        private set
    var controllerImageURL: ImageURL? = null
        private set
    var brandImage: String? = null
        private set
    var brandImageURL: ImageURL? = null
        private set
}
