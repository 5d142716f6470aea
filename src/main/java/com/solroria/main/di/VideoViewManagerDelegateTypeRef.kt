/*
 * Keeps the VideoViewManagerDelegate generic type at runtime for Kodein lookups.
 */
package com.solroria.main.di

import com.solroria.main.ads.adapters.VideoViewManagerDelegate

import org.kodein.di.TypeReference

internal object VideoViewManagerDelegateTypeRef : TypeReference<VideoViewManagerDelegate>()
