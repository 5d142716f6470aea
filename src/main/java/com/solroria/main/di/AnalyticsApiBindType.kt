/*
 * Subclassing TypeReference captures AnalyticsApi as a generic type token for Kodein.
 */
package com.solroria.main.di

import com.solroria.adinsertion.analytics.AnalyticsApi
import org.kodein.di.TypeReference

class AnalyticsApiBindType : TypeReference<AnalyticsApi>()
