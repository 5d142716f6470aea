/*
 * Subclassing TypeReference captures ReCallbackListener as a generic type token for Kodein.
 */
package com.solroria.main.di

import com.solroria.main.player.ReCallbackListener
import org.kodein.di.TypeReference

class ReCallbackListenerSingletonType : TypeReference<ReCallbackListener>()
