/*
 * Type token used when ReAdManagerImpl resolves its AdTrackerDelegate dependency.
 */
package com.solroria.main.di

import com.solroria.main.ads.AdTrackerDelegate

import org.kodein.di.TypeReference

internal object AdTrackerDelegateTypeRef : TypeReference<AdTrackerDelegate>()
