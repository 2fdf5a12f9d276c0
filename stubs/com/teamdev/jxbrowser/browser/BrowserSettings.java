/*
 * Stand-in for the JxBrowser API (a commercial Chromium engine that no registry serves): only the members this
 * program calls, handing on to the JavaFX WebView engine (javafx-web).
 */
package com.teamdev.jxbrowser.browser;

import java.util.function.Consumer;

public final class BrowserSettings {

    private final Consumer<Boolean> _applyTransparent;
    private volatile boolean _transparent;

    BrowserSettings(Consumer<Boolean> applyTransparent) {
        _applyTransparent = applyTransparent;
    }

    public void enableTransparentBackground() {
        _transparent = true;
        _applyTransparent.accept(true);
    }

    public boolean isTransparentBackgroundEnabled() {
        return _transparent;
    }
}
