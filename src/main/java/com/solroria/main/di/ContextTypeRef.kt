/*
 * Type token that lets Kodein key bindings on the Android Context type (resolved under the
 * APPLICATION_CONTEXT tag).
 */
package com.solroria.main.di

import android.content.Context

import org.kodein.di.TypeReference

internal object ContextTypeRef : TypeReference<Context>()
