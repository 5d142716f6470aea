/*
 * Runs URL encoding with the named charset on the IO dispatcher, suspending the caller until
 * encoding finishes.
 */
package com.solroria.videoadvertising.common.extensions

import java.net.URLEncoder

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun URLEncoder.suspendEncode(s: String, enc: String): String = withContext(Dispatchers.IO) { URLEncoder.encode(s, enc) }
