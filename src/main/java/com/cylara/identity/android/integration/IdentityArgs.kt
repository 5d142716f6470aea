/*
 * Parcelable launch arguments for the identity flow, carried in an intent extra; every field has a
 * default, so IdentityArgs() opens the landing page as a launch.
 */
package com.cylara.identity.android.integration

import android.os.Parcelable
import com.cylara.identity.model.IdentityFlow
import com.cylara.identity.mparticle.params.OpenType
import kotlinx.parcelize.Parcelize

@Parcelize
data class IdentityArgs(
    val flow: IdentityFlow = IdentityFlow.LANDING_PAGE,
    val registrationReferrer: String = "NBC Login",
    val openType: OpenType = OpenType.Launch,
    val referringPage: String = "None"
) : Parcelable
