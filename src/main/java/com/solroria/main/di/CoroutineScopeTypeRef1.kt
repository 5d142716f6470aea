/*
 * Type token that lets Kodein key bindings on kotlinx CoroutineScope.
 */
package com.solroria.main.di

import kotlinx.coroutines.CoroutineScope

import org.kodein.di.TypeReference

class CoroutineScopeTypeRef1 : TypeReference<CoroutineScope>()
