/*
 * Has no fields or methods, so only its type carries meaning.
 */
package com.solroria.main.events

class StalledEvent
