/*
 * Subclassing TypeReference captures VideoViewManagerDelegate as a generic type token for Kodein.
 */
package com.solroria.main.di

import com.solroria.main.ads.adapters.VideoViewManagerDelegate
import org.kodein.di.TypeReference

class VideoViewManagerDelegateBindType : TypeReference<VideoViewManagerDelegate>()
