/*
 * Location exception that reports itself to the crash manager as a nonfatal "geocoderError" when
 * it is built.
 */
package com.cylara.utils

import com.cylara.injection.AppModule

class GeocoderException(message: String = "") :LocationException("Geocoder exception: $message") {
    init {
        AppModule.crashManager.reportNonfatal(this,"geocoderError")
    }
}
