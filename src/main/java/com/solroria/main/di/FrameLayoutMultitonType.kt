/*
 * Subclassing TypeReference captures FrameLayout as a generic type token for Kodein.
 */
package com.solroria.main.di

import android.widget.FrameLayout
import org.kodein.di.TypeReference

class FrameLayoutMultitonType : TypeReference<FrameLayout>()
