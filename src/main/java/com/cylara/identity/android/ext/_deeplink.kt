/*
 * Turns a deeplink into a navigation destination id plus an argument bundle; only
 * create-new-password links are mapped, and any other link gives null.
 */
package com.cylara.identity.android.ext

import android.os.Bundle
import com.cylara.identity.android.R
import com.cylara.identity.android.fragments.CreateNewPasswordFragmentArgs
import com.cylara.identity.deeplink.Deeplink

internal fun Deeplink.asNavDeepLink(): Pair<Int, Bundle>? = when (this) {
    is Deeplink.CreateNewPassword -> R.id.createNewPasswordFragment to
            CreateNewPasswordFragmentArgs(token, code).toBundle()
    else -> null
}
