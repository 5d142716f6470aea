package com.cylara.analytics

/**
 * The last search term the user entered, handed once to the next video played (its analytics
 * report that it was found by search).
 */
object AnalyticsSearchTerm {
    private var term: String? = null

    @Synchronized
    fun set(searchTerm: String?) {
        term = searchTerm
    }

    /** The term, or null; it is cleared so that only one video carries it. */
    @Synchronized
    fun getAndReset(): String? = term.also { term = null }
}
