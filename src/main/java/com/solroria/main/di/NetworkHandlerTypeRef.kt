/*
 * Type token that lets Kodein key bindings on the NetworkHandler type.
 */
package com.solroria.main.di

import com.solroria.common.networking.NetworkHandler

import org.kodein.di.TypeReference

class NetworkHandlerTypeRef : TypeReference<NetworkHandler>()
