/*
 * Picks the Facebook token header name: auth_token on iOS, access_token elsewhere.
 */
package com.cylara.identity.network

import com.cylara.identity.isIos

fun getFacebookTokenHeaderName() = if (isIos()) "auth_token" else "access_token"
