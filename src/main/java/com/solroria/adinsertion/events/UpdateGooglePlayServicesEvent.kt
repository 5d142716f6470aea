/*
 * Pairs a warning text with an optional causing Throwable. The two create overloads differ only in
 * whether source is set.
 */
package com.solroria.adinsertion.events

class UpdateGooglePlayServicesEvent(val warning: String, val source: Throwable?) {
    companion object {
        fun create(warning: String): UpdateGooglePlayServicesEvent {
            return UpdateGooglePlayServicesEvent(warning, null)
        }

        fun create(warning: String, source: Throwable): UpdateGooglePlayServicesEvent {
            return UpdateGooglePlayServicesEvent(warning, source)
        }
    }

    /**
     * Prints only the warning and leaves out the source Throwable.
     */
    override fun toString(): String {
        return "UpdateGoogleServicesEvent: $warning"
    }

}
