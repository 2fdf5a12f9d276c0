/*
 * Stand-in for the JxBrowser API (a commercial Chromium engine that no registry serves): only the members this
 * program calls, handing on to the JavaFX WebView engine (javafx-web).
 */
package com.teamdev.jxbrowser.engine.event;

/** Chromium's crash event; WebView runs inside this JVM, so nothing fires it. */
public final class EngineCrashed {

    private final int _exitCode;

    public EngineCrashed(int exitCode) {
        _exitCode = exitCode;
    }

    public int exitCode() {
        return _exitCode;
    }
}
