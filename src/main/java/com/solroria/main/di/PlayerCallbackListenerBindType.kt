/*
 * Subclassing TypeReference captures PlayerCallbackListener as a generic type token for Kodein.
 */
package com.solroria.main.di

import com.solroria.adinsertion.PlayerCallbackListener
import org.kodein.di.TypeReference

class PlayerCallbackListenerBindType : TypeReference<PlayerCallbackListener>()
