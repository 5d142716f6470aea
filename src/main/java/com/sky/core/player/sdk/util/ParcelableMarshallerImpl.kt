/*
 * Rebuilds a Parcelable from bytes that were produced by marshalling a Parcel. On Android 13 and
 * above it uses the typed readParcelable, and on earlier versions the deprecated one.
 */
package com.sky.core.player.sdk.util

import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import kotlin.reflect.KClass

class ParcelableMarshallerImpl : ParcelableMarshaller {

    override fun unmarshall(
        input: ByteArray,
        kClass: KClass<*>
    ): Parcelable {
        val parcel = Parcel.obtain()
        return try {
            parcel.unmarshall(input, 0, input.size)
            // unmarshall leaves the position at the end of the data, so it must be rewound before
            // reading.
            parcel.setDataPosition(0)
            if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.TIRAMISU) {
                parcel.readParcelable(
                    kClass.java.classLoader,
                    kClass.java
                ) as Parcelable?
            } else {
                @Suppress("DEPRECATION")
                parcel.readParcelable<Parcelable>(kClass.java.classLoader)
            } ?: throw InstantiationException(
                "Unable to unmarshall $kClass"
            )
        } finally {
            // The parcel is recycled on both success and failure, so it must not be used after
            // this point.
            parcel.recycle()
        }
    }
}
