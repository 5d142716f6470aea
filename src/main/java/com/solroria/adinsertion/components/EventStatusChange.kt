/*
 * Sealed base for the slate outcomes that an event status change produces.
 */
package com.solroria.adinsertion.components

sealed class EventStatusChange
