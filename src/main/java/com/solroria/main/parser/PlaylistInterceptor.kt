/*
 * Takes manifest bodies as streams, with separate calls to reset and release state.
 */
package com.solroria.main.parser

import java.io.InputStream

interface PlaylistInterceptor {
  fun interceptManifest(body: InputStream)
  fun clearState()
  fun dispose()
}
