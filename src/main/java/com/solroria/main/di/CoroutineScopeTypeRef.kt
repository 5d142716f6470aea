/*
 * Type token that lets Kodein key bindings on kotlinx CoroutineScope, resolved through Kodein's
 * generic superclass.
 */
package com.solroria.main.di

import kotlinx.coroutines.CoroutineScope

import org.kodein.di.TypeReference

class CoroutineScopeTypeRef : TypeReference<CoroutineScope>()
