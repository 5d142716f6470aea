/*
 * Marker event with no fields or members; its type is the signal.
 */
package com.solroria.adinsertion.events

class CloseSessionEvent
