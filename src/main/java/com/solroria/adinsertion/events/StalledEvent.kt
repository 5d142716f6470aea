/*
 * Carries no data, so its type alone signals a playback stall.
 */
package com.solroria.adinsertion.events

class StalledEvent
