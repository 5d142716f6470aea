/*
 * Type token for the four-part key of ConvivaData, Context, AnalyticsStateListener and
 * AnalyticsDelegate used by a Kodein multiton.
 */
package com.solroria.main.di

import android.content.Context
import com.solroria.adinsertion.analytics.AnalyticsDelegate
import com.solroria.adinsertion.analytics.AnalyticsStateListener
import com.solroria.adinsertion.analytics.ConvivaData
import org.kodein.di.Multi4
import org.kodein.di.TypeReference

class Multi4MultitonType : TypeReference<Multi4<ConvivaData, Context, AnalyticsStateListener, AnalyticsDelegate>>()
