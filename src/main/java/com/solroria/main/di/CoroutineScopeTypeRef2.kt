/*
 * A second, separate type token for CoroutineScope, resolved through Kodein's generic superclass.
 */
package com.solroria.main.di

import kotlinx.coroutines.CoroutineScope

import org.kodein.di.TypeReference

class CoroutineScopeTypeRef2 : TypeReference<CoroutineScope>()
