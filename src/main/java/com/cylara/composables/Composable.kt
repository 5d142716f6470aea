/*
 * Declares a marker annotation that is kept at runtime, so reflection can read it.
 */
package com.cylara.composables

@Retention(value = AnnotationRetention.RUNTIME)
annotation class Composable
