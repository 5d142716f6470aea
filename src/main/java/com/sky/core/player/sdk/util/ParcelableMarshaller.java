/*
 * Contract for rebuilding a Parcelable of the given Kotlin class from its byte form.
 */
package com.sky.core.player.sdk.util;

import android.os.Parcelable;

import kotlin.reflect.KClass;

// Filename: ParcelableMarshaller.java
public interface ParcelableMarshaller {
    Parcelable unmarshall(byte[] bytes, KClass clazz);
}
