/*
 * Adds one query parameter, or clears the query and fragment to give a base URI for matching.
 */
package com.cylara.utils

import android.net.Uri

fun Uri.appendParameter(
    key: String,
    value: String,
): Uri =
    this
        .buildUpon()
        .appendQueryParameter(
            key,
            value,
        ).build()

fun Uri.getBaseUri(): Uri =
    this
        .buildUpon()
        .query("")
        .fragment("")
        .build()
