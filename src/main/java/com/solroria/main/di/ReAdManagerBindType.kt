/*
 * Subclassing TypeReference captures ReAdManager as a generic type token for Kodein.
 */
package com.solroria.main.di

import com.solroria.main.ads.ReAdManager
import org.kodein.di.TypeReference

class ReAdManagerBindType : TypeReference<ReAdManager>()
