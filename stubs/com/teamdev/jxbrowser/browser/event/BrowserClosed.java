/*
 * Stand-in for the JxBrowser API (a commercial Chromium engine that no registry serves): only the members this
 * program calls, handing on to the JavaFX WebView engine (javafx-web).
 */
package com.teamdev.jxbrowser.browser.event;

import com.teamdev.jxbrowser.browser.Browser;

public final class BrowserClosed {

    private final Browser _browser;

    public BrowserClosed(Browser browser) {
        _browser = browser;
    }

    public Browser browser() {
        return _browser;
    }
}
