/*
 * Stand-in for the JxBrowser API (a commercial Chromium engine that no registry serves): only the members this
 * program calls, handing on to the JavaFX WebView engine (javafx-web).
 */
package com.teamdev.jxbrowser.event;

/** Receives the events a browser or engine fires. */
@FunctionalInterface
public interface Observer<E> {
    void on(E event);
}
