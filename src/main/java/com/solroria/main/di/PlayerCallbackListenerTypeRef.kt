/*
 * Type token for PlayerCallbackListener, resolved under the PLAYER_CALLBACK_LISTENER tag.
 */
package com.solroria.main.di

import com.solroria.adinsertion.PlayerCallbackListener

import org.kodein.di.TypeReference

internal object PlayerCallbackListenerTypeRef : TypeReference<PlayerCallbackListener>()
