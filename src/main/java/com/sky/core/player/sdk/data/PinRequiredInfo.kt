/*
 * Pairs a PIN failure reason with an attempt count, and is Parcelable so it can be put into a
 * Bundle or Intent.
 */
package com.sky.core.player.sdk.data

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
data class PinRequiredInfo(val reason: PinReason, val attempts: Int) : Parcelable
