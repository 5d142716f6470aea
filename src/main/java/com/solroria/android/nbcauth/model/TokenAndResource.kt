package com.solroria.android.nbcauth.model

/**
 * What a TV-provider sign-in gives the player: the media token and the resource it was issued
 * for; both are null when the viewer is not signed in.
 */
data class TokenAndResource(val token: String?, val resource: String?)
