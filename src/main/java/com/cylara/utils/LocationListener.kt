package com.cylara.utils

import android.location.Location

/**
 * Both callbacks default to no-ops, so implementers override only what they need.
 */
interface LocationListener  {
    fun onSuccess(location: Location) {/* Do nothing */
    }

    fun onError(e: LocationException) {/* Do nothing */
    }
}
