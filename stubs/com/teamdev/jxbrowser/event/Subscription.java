/*
 * Stand-in for the JxBrowser API (a commercial Chromium engine that no registry serves): only the members this
 * program calls, handing on to the JavaFX WebView engine (javafx-web).
 */
package com.teamdev.jxbrowser.event;

import java.util.ArrayList;
import java.util.List;

/** One observer registered for one event type; unsubscribe() takes it off again. */
public final class Subscription {

    private final List<?> _list;
    private final Object _entry;

    public Subscription(List<?> list, Object entry) {
        _list = list;
        _entry = entry;
    }

    public void unsubscribe() {
        synchronized (_list) {
            _list.remove(_entry);
        }
    }

    /** The observers of an engine or browser, by event type. */
    public static final class Observers {
        private final List<Object[]> _entries = new ArrayList<>();

        public <E> Subscription add(Class<E> type, Observer<E> observer) {
            Object[] entry = { type, observer };
            synchronized (_entries) {
                _entries.add(entry);
            }
            return new Subscription(_entries, entry);
        }

        @SuppressWarnings("unchecked")
        public void fire(Object event) {
            List<Object[]> copy;
            synchronized (_entries) {
                copy = new ArrayList<>(_entries);
            }
            for (Object[] entry : copy) {
                if (((Class<?>) entry[0]).isInstance(event)) {
                    ((Observer<Object>) entry[1]).on(event);
                }
            }
        }
    }
}
