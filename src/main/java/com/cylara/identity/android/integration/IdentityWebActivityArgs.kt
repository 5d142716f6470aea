/*
 * Parcelable arguments for a web activity: a URL and a pull-to-refresh flag.
 */
package com.cylara.identity.android.integration

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class IdentityWebActivityArgs(
    val url: String,
    val allowPullToRefresh: Boolean
) : Parcelable
