/*
 * Wraps a JxBrowser Swing view in an AWT ScrollPane and takes a heavyweight or lightweight browser
 * from static factory methods. The two flag-taking constructors pick initHeavy or initLight and
 * add the resulting view to the pane. The no-argument constructor uses init, which also sets the
 * factory's rendering mode to off-screen. initBridge registers an InjectJsCallback that puts the
 * current map's video URL and a fixed video type on each frame's window. loadURL or loadUrlAndWait
 * then navigate and remember the URL, and close or deactivate remove the callback and close the
 * browser.
 */
package com.ralvavia.temp_extraction.common.jxbrowser;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.game.CreatureReference;
import com.calsatro.d20.common.gamelog.GameLogColors;
import com.calsatro.d20.common.gamelog.GameLogEntryToken_Text;
import com.calsatro.d20.common.map.GenericMapModel;
import com.calsatro.d20.dm.DM;
import com.calsatro.lf.SwingSafe;
import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.browser.callback.InjectJsCallback;
import com.teamdev.jxbrowser.engine.RenderingMode;
import com.teamdev.jxbrowser.event.Subscription;
import com.teamdev.jxbrowser.js.JsObject;
import com.teamdev.jxbrowser.view.swing.BrowserView;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.ScrollPane;
import java.util.ArrayList;

import org.apache.logging.log4j.Logger;

public class JxBrowserSwingBasicPanel extends ScrollPane {

    private static final Logger lg = LoggingManager.getLogger(JxBrowserSwingBasicPanel.class);

    private Browser browser;
    private BrowserView view;

    private boolean heavy = false;
    private JxBrowserFactory factory;

    private Dimension size;
    private String url;

    private ArrayList<Subscription> subs;

    public JxBrowserSwingBasicPanel(boolean heavy, Dimension size) {
        // Scrollbars are never shown, so the view is sized only by the pane and the optional
        // preferred size.
        super(ScrollPane.SCROLLBARS_NEVER);
        this.heavy = heavy;
        this.size = size;
        subs = new ArrayList<Subscription>();
        if (heavy)
            initHeavy();
        else
            initLight();

        // Alpha 0 makes the pane background fully transparent, and the view is marked non-opaque
        // so Swing paints whatever lies behind it.
        setBackground(new Color(0, 0, 0, 0));
        view.setOpaque(false);
        add(view, null);

        setVisible(true);
        if (size != null)
            setPreferredSize(size);
    }

    /**
     * Unlike the sized constructor, this one keeps the default scrollbar policy, sets no
     * transparency and adds the view only when a browser was obtained.
     */
    public JxBrowserSwingBasicPanel(boolean heavy) {
        this.heavy = heavy;
        if (heavy)
            initHeavy();
        else
            initLight();
        if (view != null)
            add(view, null);
    }

    /**
     * Builds the browser and view through init but does not add the view to this pane; callers
     * reach it through getView.
     */
    public JxBrowserSwingBasicPanel() {
        init();
    }

    public Browser getBrowser() {
        return browser;
    }

    public BrowserView getView() {
        return view;
    }

    public void init() {
        if (this.factory == null) {
            this.factory = new JxBrowserFactory();
            // The off-screen mode is set only on a factory created here; initLight and initHeavy
            // never set it.
            factory.setMode(RenderingMode.OFF_SCREEN);
        }

        if (browser == null) {
            browser = JxBrowserFactory.getLightWeightSwingBrowser();
        }

        // Returning here leaves both browser and view null.
        if (browser == null)
            return;

        browser.audio().mute();
        lg.info("Browser Factory index is " + factory.getIndex());
        view = BrowserView.newInstance(browser);
        // Black at 0.08 alpha, a faint translucent background behind the page.
        view.setBackground(new Color(0f, 0f, 0f, 0.08f));
        view.setVisible(true);
    }

    public void initLight() {
        if (this.factory == null) {
            this.factory = new JxBrowserFactory();
        }

        if (browser == null) {
            browser = JxBrowserFactory.getLightWeightSwingBrowser();
        }

        if (browser == null)
            return;

        browser.audio().mute();
        lg.info("Browser Factory index is " + factory.getIndex());
        view = BrowserView.newInstance(browser);
        view.setBackground(new Color(0f, 0f, 0f, 0.08f));
        view.setVisible(true);
    }

    /**
     * The same steps as initLight, except that the browser comes from getHeavyweightSwingBrowser.
     */
    public void initHeavy() {
        if (this.factory == null) {
            this.factory = new JxBrowserFactory();
        }

        if (browser == null) {
            browser = JxBrowserFactory.getHeavyweightSwingBrowser();
        }

        if (browser == null)
            return;

        browser.audio().mute();
        lg.info("Browser Factory index is " + factory.getIndex());
        view = BrowserView.newInstance(browser);
        view.setBackground(new Color(0f, 0f, 0f, 0.08f));
        view.setVisible(true);
    }

    // Inject code into window of the HTML app
    public void initBridge(AbstractApp app, CreatureReference ctr) {
        try {
            app.accessCreature(ctr.getUIN()).getTemplate();
            getBrowser().set(InjectJsCallback.class, params -> {
                    JsObject window = (JsObject) params.frame().executeJavaScript("window");
                    if (window != null) {
                        // The map and its URL are read on each injection, so a page loaded after
                        // the map changes sees the map's current URL; a null URL becomes an empty
                        // string.
                        GenericMapModel map = app.accessMapView().accessMap();
                        String url = map.peekURL() != null ? map.peekURL() : "";
                        window.putProperty("getVideoURL", url);
                        String type = "video/mp4";
                        // Video type is hard-coded
                        window.putProperty("getVideoType", type);
                        if (app != null) {
                            if (app instanceof DM) {
                            }
                        }
                    }
                    return InjectJsCallback.Response.proceed();
                });
        }

        catch (Exception e) {}
    }

    // Creates game log text tokens for scripts
    public static class GameLogTokensJS {
        GameLogTokensJS() {}

        public void Text(String text, float scale, GameLogColors color) {
            new GameLogEntryToken_Text(text, scale, color);
        }
    }

    /**
     * Null or empty URLs are ignored and leave the remembered url unchanged.
     */
    public void loadURL(String url) {
        if (url != null && !url.isEmpty()) {
            this.url = url;
            browser.navigation().loadUrl(url);
        }
    }

    public void loadUrlAndWait(String url) {
        if (url != null && !url.isEmpty()) {
            this.url = url;
            // Unlike loadURL, this returns only after the navigation completes, blocking the
            // calling thread until then.
            browser.navigation().loadUrlAndWait(url);
        }
    }

    public void deactivate() {
        // close is handed to SwingSafe.runSafe as a lambda, so that helper decides how and where
        // it runs.
        SwingSafe.runSafe(() -> close());
    }

    public void close() {
        lg.info("[JxBrowserSwingBasicPanel] Attempting to close session");
        lg.info("Closing browser index " + factory.getIndex());
        // Every registered InjectJsCallback is removed before the browser closes, and the isClosed
        // check means a repeated close does not close it a second time.
        while (browser.get(InjectJsCallback.class).isPresent()) {
            browser.remove(InjectJsCallback.class);
        }
        if (!browser.isClosed()) {
            browser.close();
        }
    }
}
