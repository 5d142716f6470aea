/*
 * Marker event with no data. AnalyticsComponent listens for it and disposes its current manager.
 */
package com.solroria.main.events;

public class PlayerClosedEvent {
	public PlayerClosedEvent() {

  }
}
