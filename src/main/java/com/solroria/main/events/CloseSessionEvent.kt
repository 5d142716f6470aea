package com.solroria.main.events

/**
 * Empty marker class; its type alone is the whole message.
 */
class CloseSessionEvent
