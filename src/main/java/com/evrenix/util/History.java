/*
 * Process-wide singleton holding a map from string keys to Entry records, handed out live by
 * accessHistory so every change is shared.
 */
package com.evrenix.util;

import java.util.HashMap;

public class History {

    public static class Entry {

        public String key;
        public Object value;

        public Entry(String key, Object value) {
            this.key = key;
            this.value = value;
        }
    }

    private HashMap<String, Entry> _history = new HashMap<>();

    public HashMap<String, Entry> accessHistory() {
        return _history;
    }

    /**
     * Only builds the Entry; the caller must put it into the map, and nothing ties Entry.key to
     * the map key.
     */
    public static Entry createEntry(String key, Object value) {
        return new Entry(key, value);
    }

    private static volatile History instance;

    /**
     * Double-Checked Locking idiom
     */
    public static History getInstance() {
        // The local copy means one volatile read on the common path; the second check under the
        // lock stops racing threads from each creating an instance.
        History localInstance = instance;
        if (localInstance == null) {
            synchronized (History.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new History();
                }
            }
        }
        return localInstance;
    }
}
