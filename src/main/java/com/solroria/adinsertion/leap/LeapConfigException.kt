/*
 * Checked exception carrying only a message, raised when a LeapConfig cannot be built.
 */
package com.solroria.adinsertion.leap

class LeapConfigException(message: String) : Exception(message)
