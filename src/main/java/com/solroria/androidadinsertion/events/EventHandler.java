/*
 * Dispatches enum-keyed events to handler methods that it finds by reflection on the concrete
 * subclass. At construction, for each constant of K that has a public method named "on" plus the
 * constant's name taking the inner Event type, an Action is stored in this EnumMap that wraps the
 * event and invokes that method. handle passes the event to always first and then to the stored
 * action. Constants with no such method get no entry, so handle throws for them.
 */
package com.solroria.androidadinsertion.events;

import java.lang.reflect.Method;
import java.util.EnumMap;

import timber.log.Timber;

public abstract class EventHandler<K extends Enum<K>, V> extends EnumMap<K, EventHandler.Action<com.solroria.androidadinsertion.events.Event<K, V>>> {

    public final Class<K> keyType;

    public EventHandler(Class<K> keyType) {
        super(keyType);
        this.keyType = keyType;
        // Runs during the superclass constructor, before any subclass constructor body, so the map
        // is already filled when the subclass is built.
        autofillMethods();
    }

    private void autofillMethods() {
        Class cls = this.getClass();
        for (K key : keyType.getEnumConstants()) {
            try {
                // getMethod finds only public methods; a missing one throws, is logged below, and
                // leaves that key unmapped.
                Method method = cls.getMethod("on" + key.name(), Event.class);
                put(key, event -> {
                    try {
                        // Each call gets a new inner Event, and any failure of the handler is
                        // rethrown as a RuntimeException with the original cause.
                        method.invoke(EventHandler.this, new Event(event));
                    } catch (Exception e) {
                        throw new RuntimeException("EventHandler: Failed to invoke handler for " + event.type.name(), e);
                    }
                });
            } catch (Exception e) {
                Timber.e(e, "EventHandler: Warning: Type " + cls + " Missing method for key " + key + " 'on" + key.name() + "(Event event)'");
            }
        }
    }

    /**
     * The multi-plexer.
     */
    public void handle(com.solroria.androidadinsertion.events.Event<K, V> event) {
        if (!containsKey(event.type)) {
            throw new RuntimeException("No handler for " + event.type + " Registered.");
        }
        // always receives its own Event copy, separate from the raw event that is passed to the
        // stored action.
        always(new Event(event));
        get(event.type).call(event);
    }

    /**
     * A handler whose method runs before the known handlers run.
     */
    public void always(Event event) {
    }

    public interface Action<T> {
        void call(T value);
    }

    public class Event {

        public final K type;

        public final V data;

        public final Object source;

        protected Event(com.solroria.androidadinsertion.events.Event<K, V> event) {
            this.type = event.type;
            this.data = event.data;
            this.source = event.source;
        }
    }
}
