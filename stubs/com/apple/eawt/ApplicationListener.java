/*
 * Plain stand-in for com.apple.eawt (macOS-only application hooks, not on this platform): the members this
 * program calls. MacHandler only installs its listener on macOS, so here nothing fires.
 */
package com.apple.eawt;

import java.util.EventListener;

public interface ApplicationListener extends EventListener {

    void handleQuit(ApplicationEvent event);
}
