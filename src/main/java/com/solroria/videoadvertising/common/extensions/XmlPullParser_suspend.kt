/*
 * Wraps blocking pull-parser steps as suspend functions that run on the IO dispatcher. Each step
 * moves the same parser's cursor, so the order of calls decides what is read.
 */
package com.solroria.videoadvertising.common.extensions

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.xmlpull.v1.XmlPullParser

suspend fun XmlPullParser.suspendNext(): Int = withContext(Dispatchers.IO) { next() }
suspend fun XmlPullParser.suspendRequire(type: Int, namespace: String?, name: String?) = withContext(Dispatchers.IO) { require(type, namespace, name) }
suspend fun XmlPullParser.suspendNextTag(): Int = withContext(Dispatchers.IO) { nextTag() }

// Argument forms of the steps above, as some of the parser's readers call them.
@JvmName("argumentSuspendNext")
suspend fun suspendNext(parser: XmlPullParser): Int = parser.suspendNext()
@JvmName("argumentSuspendRequire")
suspend fun suspendRequire(parser: XmlPullParser, type: Int, namespace: String?, name: String?) = parser.suspendRequire(type, namespace, name)
