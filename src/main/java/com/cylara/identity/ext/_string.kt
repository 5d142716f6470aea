package com.cylara.identity.ext

/** The value analytics records for an attribute the user has not given. */
fun String?.orNone(): String = this ?: "None"

/** Both conditions hold; a combiner for two Boolean flows. */
fun and(first: Boolean, second: Boolean): Boolean = first && second
