/*
 * A logo's plain URL and its Cloudinary URL, both nullable.
 */
package com.cylara.model.structures

class BrandingLogo {
    var url: String? = null
        private set
    var cloudinaryURL: String? = null
        private set
}
