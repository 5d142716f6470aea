/*
 * Supplies a Kodein type token whose subclassing keeps the ReAdManager type readable at runtime.
 */
package com.solroria.main

import com.solroria.main.ads.ReAdManager

import org.kodein.di.TypeReference

class ReAdManagerTypeReference: TypeReference<ReAdManager>()
