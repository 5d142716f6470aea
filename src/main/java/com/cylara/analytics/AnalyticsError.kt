/*
 * Base for analytics errors, which subclasses describe as string pairs in info.
 */
package com.cylara.analytics

abstract class AnalyticsError {
    val info: HashMap<String, String> = hashMapOf()
}
