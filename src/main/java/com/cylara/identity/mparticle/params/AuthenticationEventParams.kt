/*
 * Holds the page, referrer, open type and referring page that authentication events report, each
 * with a default.
 */
package com.cylara.identity.mparticle.params

data class AuthenticationEventParams(
    val pageName: PageName = PageName.AUTHENTICATION_FORK,
    val registrationReferrer: String = "NBC Login",
    val openType: OpenType = OpenType.Launch,
    val referringPage: String = "None",
)
