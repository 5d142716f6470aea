/*
 * Wraps a warning message with an optional cause; the two create overloads differ only in whether
 * source is set.
 */
package com.solroria.main.events

class UpdateGooglePlayServicesEvent(val warning: String, val source: Throwable?) {
    /**
     * Prints only the warning, never the source.
     */
    override fun toString(): String {
        return "UpdateGoogleServicesEvent: $warning"
    }

    companion object {

        fun create(warning: String): UpdateGooglePlayServicesEvent {
            return UpdateGooglePlayServicesEvent(warning, null)
        }

        fun create(warning: String, source: Throwable): UpdateGooglePlayServicesEvent{
            return UpdateGooglePlayServicesEvent(warning, source)
        }
    }
}
