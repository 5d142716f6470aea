package com.cylara.identity.android.integration

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** What the identity screens hand back to the caller of [IdentityContract]. */
sealed class IdentityResult : Parcelable {
    /** The flow finished by itself after a sign-in or registration. */
    @Parcelize
    object Authenticated : IdentityResult()

    /** The user left the flow, or no result came back. */
    @Parcelize
    object Unauthenticated : IdentityResult()
}
