package com.sky.core.player.sdk.remoteconfiguration

/** A remote configuration field that must be present (checked after parsing). */
@Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.PROPERTY)
@Retention(AnnotationRetention.RUNTIME)
annotation class Required
