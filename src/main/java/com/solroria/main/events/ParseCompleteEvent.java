package com.solroria.main.events;

/**
 * The event indicates that parsing is complete.
 */
public class ParseCompleteEvent {
}
