/*
 * Stand-in for the JxBrowser API (a commercial Chromium engine that no registry serves): only the members this
 * program calls, handing on to the JavaFX WebView engine (javafx-web).
 */
package com.teamdev.jxbrowser.navigation;

/** A page that failed to load. */
public class NavigationException extends RuntimeException {

    public NavigationException(String message) {
        super(message);
    }
}
