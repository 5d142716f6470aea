/*
 * Type token for okhttp3 Call.Factory; the PLAYLIST_CLIENT tag selects the binding.
 */
package com.solroria.main.di

import okhttp3.Call

import org.kodein.di.TypeReference

internal object PlaylistClientTypeRef : TypeReference<Call.Factory>()
