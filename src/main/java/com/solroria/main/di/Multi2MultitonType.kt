/*
 * Type token for the Context and RePlayerView pair used as a multiton key.
 */
package com.solroria.main.di

import android.content.Context
import com.solroria.adinsertion.exoplayer.RePlayerView
import org.kodein.di.Multi2
import org.kodein.di.TypeReference

class Multi2MultitonType : TypeReference<Multi2<Context, RePlayerView>>()
