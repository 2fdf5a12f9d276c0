/*
 * Hosts a Chromium browser from JxBrowserFactory inside a JavaFX BorderPane and exposes game
 * objects to page scripts. init obtains the browser and installs its view. initBridge registers an
 * injection callback that puts the app, channels, owned creatures, game log and template on window
 * for each new script context. close removes that callback and closes the browser, and the load
 * methods first call reopenIfClosed, which makes a new browser, rebuilds the view and reinstalls
 * the remembered bridge.
 */
package com.ralvavia.temp_extraction.common.jxbrowser;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.CreatureReference;
import com.calsatro.d20.common.gamelog.GameLogColors;
import com.calsatro.d20.common.gamelog.GameLogEntryToken_Text;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.pc.PC;
import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.browser.callback.InjectJsCallback;
import com.teamdev.jxbrowser.engine.RenderingMode;
import com.teamdev.jxbrowser.event.Subscription;
import com.teamdev.jxbrowser.js.JsObject;
import com.teamdev.jxbrowser.os.Environment;
import com.teamdev.jxbrowser.view.javafx.BrowserView;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.layout.BorderPane;

import org.apache.logging.log4j.Logger;

public class JxBrowserBasicPanel extends BorderPane {

    private final static Logger lg = LoggingManager.getLogger(JxBrowserBasicPanel.class);
    private Browser browser;
    private BrowserView view;
    private boolean heavy = false;
    private JxBrowserFactory factory;
    private String url;
    /**
     * Remembered by initBridge so reopenIfClosed can restore the bridge on a replacement browser.
     */
    private AbstractApp bridgeApp;
    private CreatureReference bridgeCtr;

    private ArrayList<Subscription> subs;

    /**
     * Only this constructor sets heavy and creates subs; the no-argument one leaves heavy false
     * and subs null.
     */
    public JxBrowserBasicPanel(boolean heavy){
        this.heavy = heavy;
        subs = new ArrayList<>();
        init();
    }

    public JxBrowserBasicPanel(){
        init();
    }

    public Browser getBrowser() {
        return browser;
    }

    public BrowserView getView() {
        return view;
    }

    public JxBrowserFactory getFactory() {
        return factory;
    }

    /**
     * The factory and browser are kept when already set, so a repeated call only rebuilds and
     * re-centers the view.
     */
    public void init() {

        //noinspection Duplicates
        if (factory == null) {
            factory = new JxBrowserFactory();
        }
        // setMode writes the factory's shared static mode, so an engine built by the following
        // browser request renders OFF_SCREEN whatever heavy says.
        factory.setMode(RenderingMode.OFF_SCREEN);

        if(browser == null) {
            if (heavy) {
                browser = JxBrowserFactory.getHeavyweightSwingBrowser();
            } else {
                browser = JxBrowserFactory.getHeavyweightSwingBrowser();
            }
        }

        // The panel stays empty and view stays null.
        if(browser == null){
            // Browser could not be created
            return;
        }

        if (browser.audio().isMuted()) {
            browser.audio().unmute();
        }

        lg.info("Browser Factory index is " + factory.getIndex());
        view =
                BrowserView.newInstance(browser);

        // Replaces any previous center node, which is how a replacement browser gets shown.
        setCenter(view);

        view.autosize();
        view.setVisible(true);

    }

    public void initBridge(AbstractApp app, CreatureReference ctr) {

        bridgeApp = app;
        bridgeCtr = ctr;

        try {

            // The template is looked up once here, not per page; any failure, such as a missing
            // creature, is swallowed and leaves no callback installed.
            CreatureTemplate template = ctr != null ? app.accessCreature(ctr.getUIN()).getTemplate() : null;

            //noinspection Convert2Lambda
            getBrowser().set(InjectJsCallback.class,new InjectJsCallback() {

                @Override
                public Response on(Params params) {
                    // The callback runs as each frame's script context is created, before page
                    // scripts, so the properties below already exist when page code starts.
                    JsObject window = (JsObject) params.frame().executeJavaScript("window");

                    if (window != null && app != null) {

                        if (app instanceof DM) {
                            window.putProperty("abstractApp", (DM) app);
                            window.putProperty("channels", ((DM) app).accessChannels());
                        } else {
                            window.putProperty("abstractApp", (PC) app);
                            window.putProperty("channels", ((PC) app).accessStub());
                        }

                        // Creatures on the map owned by this user or public
                        List<AbstractCreatureInPlay> owned = new ArrayList<>();
                        // Rebuilt on every injection, so it reflects the map at load time; a
                        // failure while scanning keeps whatever was collected so far.
                        if (app.accessMapView() != null) {
                            try {
                                for (Object acp : app.accessMapView().accessCreatures()) {
                                    if (((AbstractCreatureInPlay) acp).isOwnedByOrPublic(app.accessUsername())) {
                                        owned.add((AbstractCreatureInPlay) acp);
                                    }
                                }
                            } catch (Exception ex) {

                            }
                        }
                        window.putProperty("owned", owned);
                        window.putProperty("gameLog", app.accessGameLog());
                        window.putProperty("gameLogColor", GameLogColors.values());
                        // Gives scripts window.gameLogTokens.Text(text, scale, color).
                        window.putProperty("gameLogTokens", new GameLogTokensJS());

                        if (ctr != null) {
                            window.putProperty("template", template);
                        }

                    }

                    return Response.proceed();
                }
            });

        } catch (Exception x) {

        }
    }


    public static class GameLogTokensJS{
        /**
         * Package-private, so only this package creates instances; scripts reach one through the
         * window property.
         */
        GameLogTokensJS(){

        }

        public void Text(String text, float scale, GameLogColors color){
            // The token is neither stored nor returned here; any effect comes from its
            // constructor.
            new GameLogEntryToken_Text(text, scale, color);
        }
    }

    /**
     * A closed browser is replaced by a new one, shown in the view and given back the bridge that
     * close removed.
     */
    private void reopenIfClosed(){
        if(browser.isClosed()){
            // The new browser comes from the closed one's engine; init then keeps it and only
            // rebuilds the view.
            browser = browser.engine().newBrowser();
            init();
            if (bridgeApp != null) {
                initBridge(bridgeApp, bridgeCtr);
            }
        }
    }

    public void loadURL(String url){
        // Null or empty URLs are ignored and leave the stored url unchanged.
        if(url != null && !url.isEmpty()){
            this.url = url;
            reopenIfClosed();
            browser.navigation().loadUrl(url);
        }
    }

    public void loadUrlAndWait(String url){
        if(url != null && !url.isEmpty()){
            this.url = url;
            reopenIfClosed();
            // Unlike loadURL, this blocks the caller until the page finishes loading.
            browser.navigation().loadUrlAndWait(url);
        }
    }





    public void clearCache() {
        // The engine is the factory's shared static one, so this clears the cache for every panel.
        factory.getEngine().httpCache().clear();
    }

    public void closeBrowser() {
        close();
    }

    public void deactivate() {
        lg.info("[JxBrowserBasicPanel] Attempting to close session");
        close();
    }


    /**
     * Closes the browser
     */
    public void close() {
        lg.info("[JxBrowserSwingBasicPanel] Attempting to close session");
        lg.info("Closing browser index "+ factory.getIndex());
        // Every registered injection callback is removed, so a reopened browser starts without
        // stale ones.
        while (browser.get(InjectJsCallback.class).isPresent()) {
            browser.remove(InjectJsCallback.class);
        }

        // On macOS the close runs on the calling thread and is skipped if already closed;
        // elsewhere it runs on a new thread so the caller does not wait.
        if(Environment.isMac()){
            if(!browser.isClosed()) {
                browser.close();
            }
        }else {
            new Thread(browser::close).start();
        }

    }




}
