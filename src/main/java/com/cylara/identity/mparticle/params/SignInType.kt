/*
 * Maps each ThirdPartyType to its SignInType. Because the when has no else branch, a new provider
 * needs a branch here.
 */
package com.cylara.identity.mparticle.params

import com.cylara.identity.model.ThirdPartyType

internal val ThirdPartyType.asSignInType: SignInType
    get() = when (this) {
        ThirdPartyType.APPLE -> SignInType.Apple
        ThirdPartyType.FACEBOOK -> SignInType.Facebook
        ThirdPartyType.GOOGLE -> SignInType.Google
    }
