/*
 * Stand-in for the JxBrowser API (a commercial Chromium engine that no registry serves): only the members this
 * program calls, handing on to the JavaFX WebView engine (javafx-web).
 */
package com.teamdev.jxbrowser.navigation;

import com.teamdev.jxbrowser.browser.Browser;

/** Loads pages into a browser. */
public final class Navigation {

    private final Browser _browser;

    public Navigation(Browser browser) {
        _browser = browser;
    }

    public void loadUrl(String url) {
        _browser.load(url, false);
    }

    /** Loads the page and returns once it has loaded; throws NavigationException when it fails. */
    public void loadUrlAndWait(String url) {
        _browser.load(url, true);
    }
}
