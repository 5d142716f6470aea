package com.cylara.utils

import android.location.Address

/** The answer of an address look-up (by location or ZIP code). */
interface AddressListener {
    /** The first address found, or null when there is none. */
    fun onSuccess(address: Address?)

    fun onError(e: LocationException)
}
