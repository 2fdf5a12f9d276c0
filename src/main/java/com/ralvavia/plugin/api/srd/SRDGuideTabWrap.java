/*
 * Uses the same tab-and-WebView loading scheme as the browser tab, with two differences in
 * behaviour. Its adapter path runs GuideAdaptLogic, which hands the URL string itself to the
 * adapter rather than fetched content. Selecting the tab always makes the view visible. When a
 * redirect is set and no adapter is present, RedirectLogic polls the loaded page for a target and
 * loads it, after which the redirect may add a node above the view.
 */
package com.ralvavia.plugin.api.srd;

import com.evrenix.jfx.thread.BlockerRegion;
import com.evrenix.jfx.thread.BlockerTask;
import com.evrenix.jfx.thread.JFXThread;
import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.Rules;
import com.calsatro.lf.SwingSafe;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

import javax.swing.JComponent;

import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;

public class SRDGuideTabWrap extends TabWrap {

    private static final Logger lg = LoggingManager.getLogger(SRDGuideTabWrap.class);

    /**
     * Package-visible, with _areaCenter, so GuideAdaptLogic can load adapted HTML here and restore
     * the web area.
     */
    final WebView _webView;
    BorderPane _areaCenter;

    private final Label _labelWait;
    private ExecutorService _svc;
    private HTMLRedirect _redirect;
    private HTMLAdapter _adapter;

    public SRDGuideTabWrap(String name) {
        this(name, null, null);
    }

    public SRDGuideTabWrap(String name, HTMLAdapter adapter) {
        this(name, null, adapter);
    }

    public SRDGuideTabWrap(String name, HTMLRedirect redirect) {
        this(name, redirect, null);
    }

    public SRDGuideTabWrap(String name, HTMLRedirect redirect, HTMLAdapter adapter) {
        super(name);

        _redirect = redirect;
        _adapter = adapter;

        _labelWait = new Label("Please wait...");

        _webView = new WebView();
        _areaCenter = new BorderPane();
        _areaCenter.setCenter(_webView);

        // An adapter means content only appears after adaptation, so the tab opens on the wait
        // label; without one the web area shows immediately.
        pokeContent(hasAdapter() ? _labelWait : _areaCenter);

        // The pool name and every thread name come from this class's simple name; 5 is passed as
        // the pool size argument.
        _svc = Rules.getInstance().getFixedThreadPool(SRDGuideTabWrap.class.getSimpleName(), 5, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, SRDGuideTabWrap.class.getSimpleName());
            }
        });

        peekTab().setOnSelectionChanged(new EventHandler<Event>() {

            @Override
            public void handle(Event ae) {
                lg.debug("Selection changed:" + ae);

                // Visibility does not follow selection here: the view is made visible on every
                // selection change, including deselection.
                _webView.setVisible(true);
            }
        });

        peekTab().setOnCloseRequest(new EventHandler<Event>() {
            @Override
            public void handle(Event e) {
                lg.debug("Closed");
                _webView.getEngine().load(null);
            }
        });
    }

    public WebView peekWebView() {
        return _webView;
    }

    private boolean hasAdapter() {
        return null != _adapter;
    }

    private boolean hasRedirect() {
        return null != _redirect;
    }

    /**
     * GuideAdaptLogic calls this with the URL, not page text, so an adapter here receives a URL
     * and its result is loaded as HTML.
     */
    final String adaptHTML(String html) {
        return null != _adapter ? _adapter.adapt(html) : html;
    }

    public void loadURL(final String url, final JComponent anchor) {

        JFXThread.runSafe(new Runnable() {
            @Override
            public void run() {
                // When an adapter is set, any redirect is ignored; only direct loads get the
                // redirect listener.
                if (hasAdapter()) {
                    pokeContent(_labelWait);
                    _svc.submit(new GuideAdaptLogic(SRDGuideTabWrap.this, url));
                } else {
                    WebEngine engine = _webView.getEngine();

                    if (hasRedirect()) {

                        if (null != _redirectListener) {
                            //Remove the current listener so that we don't get multiple registrations if they spam redirects
                            _redirectListener.unbind(engine);
                        }

                        // Replaces the previous listener so that each load has exactly one; it
                        // removes itself after its first success.
                        _redirectListener = new RedirectListener();
                        _redirectListener.bind(engine);
                    }

                    engine.load(url);
                }
            }
        });
    }

    private RedirectListener _redirectListener = null;

    /**
     * On the first successful load after binding, runs the redirect search under the blocker and
     * then detaches itself.
     */
    private class RedirectListener extends SRDPageLoadSuccessAdapater {

        @Override
        protected void onSuccess() {

            peekBlocker().bindTo(new RedirectLogic());

            //Cleanup
            _webView.getEngine().getLoadWorker().stateProperty().removeListener(this);
        }
    }

    class RedirectLogic extends BlockerTask {

        private int _triesRemaining = 5;

        private boolean _success = false;

        protected void performTask() {

            int interval = 250;

            // Counts 5 down to 1 pass the test, giving at most five tries spaced 250 ms apart,
            // about 1250 ms in total.
            while (_triesRemaining-- > 0 && !_success) {

                //Wait for page to load
                SwingSafe.providePause(interval);

                // The HTML is read and the redirect loaded on the JavaFX thread; an exception is
                // logged and the try counts as failed.
                JFXThread.runSafeWait(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            WebEngine engine = _webView.getEngine();
                            Document doc = engine.getDocument();

                            String html = SRDPluginUtil.extractHTML(doc);
                            String url = _redirect.redirect(html);

                            // No target yet, so the next pass waits and reads the page again.
                            if (null != url) {

                                //Post redirect load listener
                                lg.debug("Redirecting to: " + url);
                                // A local class so it can use the captured engine; after the
                                // redirected page loads it sets the redirect's node above the view
                                // and unbinds itself, so it runs once.
                                class PostRedirectListener extends SRDPageLoadSuccessAdapater {

                                    @Override
                                    protected void onSuccess() {
                                        lg.debug("Post redirect load succeeded");
                                        Node redirect = _redirect.postRedirect(_webView, SRDGuideTabWrap.this.peekBlocker());
                                        _areaCenter.setTop(redirect);
                                        unbind(engine);
                                    }
                                }

                                // Registered before load so that load's SUCCEEDED state reaches
                                // it.
                                new PostRedirectListener().bind(engine);

                                //Load the redirect document
                                _webView.getEngine().load(url);

                                // Stops further tries at the next loop check.
                                _success = true;
                            }

                        } catch (Exception e) {
                            lg.error("Failed to get HTML from document", e);
                        }

                    }
                });
            }

            if (!_success) {
                lg.warn("Failed to redirect.");
            } else {
                // A successful redirect keeps the task running for another 500 ms.
                SwingSafe.providePause(500l);
            }

        }
    }


    /**
     * Receives the URL passed to loadURL and returns the HTML to display; null keeps the wait
     * label up.
     */
    public interface HTMLAdapter {
        public String adapt(String html);
    }

    /**
     * redirect returns null while the current HTML holds no target, and the search retries.
     */
    public interface HTMLRedirect {
        /**
         * @param html the raw HTML
         * @return fully qualified url string
         */
        public String redirect(String html);

        /**
         * Its node replaces the top of the web area once the redirected page has loaded.
         */
        public Node postRedirect(WebView webView, BlockerRegion blocker);
    }
}
