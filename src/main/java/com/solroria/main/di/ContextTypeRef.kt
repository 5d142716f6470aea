/*
 * Type token that lets Kodein key bindings on the Android Context type.
 */
package com.solroria.main.di

import android.content.Context

import org.kodein.di.TypeReference

class ContextTypeRef : TypeReference<Context>()
