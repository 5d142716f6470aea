/*
 * Type token for android Context, resolved under the APPLICATION_CONTEXT tag.
 */
package com.solroria.main.di

import android.content.Context

import org.kodein.di.TypeReference

internal object ContextTypeRef : TypeReference<Context>()
