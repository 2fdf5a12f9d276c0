/*
 * Plain stand-in for com.apple.eawt (macOS-only application hooks, not on this platform): the members this
 * program calls. MacHandler only installs its listener on macOS, so here nothing fires.
 */
package com.apple.eawt;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Application {

    private static final Application INSTANCE = new Application();

    private final List<ApplicationListener> _listeners = new CopyOnWriteArrayList<>();

    public static Application getApplication() {
        return INSTANCE;
    }

    public void addApplicationListener(ApplicationListener listener) {
        _listeners.add(listener);
    }

    public void removeApplicationListener(ApplicationListener listener) {
        _listeners.remove(listener);
    }
}
