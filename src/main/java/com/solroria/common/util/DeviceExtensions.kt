/*
 * Detects older Fire TV hardware by comparing the reported manufacturer and model against fixed
 * strings, ignoring case. A match needs the manufacturer plus any one of four model codes.
 */
package com.solroria.common.util

import android.os.Build

/**
 * Returns true if running on one of the older Amazon Fire TV device models.
 */
fun isOldFireTvDevice(): Boolean {
    // The manufacturer test comes first, so a matching model code alone never yields true.
    return (Build.MANUFACTURER.equals(AMAZON_MANUFACTURER, true)
            && (Build.MODEL.equals(FIRETV_GEN1_DEVICE_MODEL, true)
            || Build.MODEL.equals(FIRETV_GEN2_DEVICE_MODEL, true)
            || Build.MODEL.equals(FIRETV_STICK_DEVICE_MODEL, true)
            || Build.MODEL.equals(FIRETV_STICK_GEN2_DEVICE_MODEL, true)))
}

private const val AMAZON_MANUFACTURER = "Amazon"

private const val FIRETV_GEN1_DEVICE_MODEL = "AFTB"
private const val FIRETV_GEN2_DEVICE_MODEL = "AFTS"
private const val FIRETV_STICK_DEVICE_MODEL = "AFTM"
private const val FIRETV_STICK_GEN2_DEVICE_MODEL = "AFTT"
