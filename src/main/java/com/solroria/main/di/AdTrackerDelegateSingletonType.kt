/*
 * Subclassing TypeReference captures AdTrackerDelegate as a generic type token for Kodein.
 */
package com.solroria.main.di

import com.solroria.main.ads.AdTrackerDelegate
import org.kodein.di.TypeReference

class AdTrackerDelegateSingletonType : TypeReference<AdTrackerDelegate>()
