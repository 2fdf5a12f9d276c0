/*
 * Stand-in for the JxBrowser API (a commercial Chromium engine that no registry serves): only the members this
 * program calls, handing on to the JavaFX WebView engine (javafx-web).
 */
package com.teamdev.jxbrowser.view.javafx;

import com.teamdev.jxbrowser.browser.Browser;

import javafx.scene.layout.StackPane;

/** A JavaFX node showing a browser's page. */
public final class BrowserView extends StackPane {

    private final Browser _browser;

    private BrowserView(Browser browser) {
        _browser = browser;
        getChildren().add(browser.webView());
    }

    public static BrowserView newInstance(Browser browser) {
        return new BrowserView(browser);
    }

    public Browser getBrowser() {
        return _browser;
    }
}
