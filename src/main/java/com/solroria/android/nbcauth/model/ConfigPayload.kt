/*
 * The device sign-in configuration read by ConfigRetriever: the "piano" and "adobePass" sections.
 */
package com.solroria.android.nbcauth.model

import com.quatelin.leapsdk.authentication.adobepass.AdobeConfig
import com.quatelin.leapsdk.authentication.piano.PianoConfig

data class ConfigPayload(val pianoConfig: PianoConfig, val adobeConfig: AdobeConfig?)
