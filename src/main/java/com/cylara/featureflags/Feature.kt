/*
 * Flag with lookup key, debug-view title and fallback value.
 */
package com.cylara.featureflags

data class Feature<T : Any>(val key:String, val title:String, val fallbackState: T) {
}
