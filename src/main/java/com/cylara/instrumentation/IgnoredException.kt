package com.cylara.instrumentation

/**
 * Something that we can use to wrap an exception that will be ignored by the CrashManager
 */
class IgnoredException(t: Throwable? = null) : RuntimeException("Ignored Exception", t)
