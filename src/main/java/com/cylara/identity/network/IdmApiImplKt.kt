package com.cylara.identity.network

/**
 * iOS and other platforms expect the Facebook token under different header names.
 */
fun getFacebookTokenHeaderName() = if (isIos()) "auth_token" else "access_token"
