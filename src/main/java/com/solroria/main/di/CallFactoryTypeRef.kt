/*
 * Type token that lets Kodein key bindings on OkHttp's nested Call.Factory type.
 */
package com.solroria.main.di

import okhttp3.Call

import org.kodein.di.TypeReference

class CallFactoryTypeRef : TypeReference<Call.Factory>()
