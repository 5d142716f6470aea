/*
 * Supplies a Kodein type token whose subclassing keeps the FrameLayout type readable at runtime.
 */
package com.solroria.main

import android.widget.FrameLayout

import org.kodein.di.TypeReference

class FrameLayoutTypeReference : TypeReference<FrameLayout>()
