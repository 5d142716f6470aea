/*
 * Type token that lets Kodein key bindings on MediaSourceRequestInterceptor.
 */
package com.solroria.main.di

import com.solroria.main.http.MediaSourceRequestInterceptor

import org.kodein.di.TypeReference

class MediaSourceRequestInterceptorTypeRef : TypeReference<MediaSourceRequestInterceptor>()
