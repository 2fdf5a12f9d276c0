/*
 * Stand-in for the JxBrowser API (a commercial Chromium engine that no registry serves): only the members this
 * program calls, handing on to the JavaFX WebView engine (javafx-web).
 */
package com.teamdev.jxbrowser.view.swing;

import com.teamdev.jxbrowser.browser.Browser;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;
import javafx.scene.layout.StackPane;

/** A Swing component showing a browser's page. */
public final class BrowserView extends JFXPanel {

    private final Browser _browser;

    private BrowserView(Browser browser) {
        _browser = browser;
        // The scene and its root are clear (the default style paints a root grey), so a page with a
        // transparent background lets the Swing area behind show.
        Platform.runLater(() -> {
            StackPane root = new StackPane(browser.webView());
            root.setStyle("-fx-background-color: transparent;");
            setScene(new Scene(root, javafx.scene.paint.Color.TRANSPARENT));
        });
    }

    public static BrowserView newInstance(Browser browser) {
        return new BrowserView(browser);
    }

    public Browser getBrowser() {
        return _browser;
    }
}
