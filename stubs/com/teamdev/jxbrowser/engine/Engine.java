/*
 * Stand-in for the JxBrowser API (a commercial Chromium engine that no registry serves): only the members this
 * program calls, handing on to the JavaFX WebView engine (javafx-web).
 */
package com.teamdev.jxbrowser.engine;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.engine.event.EngineClosed;
import com.teamdev.jxbrowser.event.Observer;
import com.teamdev.jxbrowser.event.Subscription;
import com.teamdev.jxbrowser.net.HttpCache;
import com.teamdev.jxbrowser.net.proxy.Proxy;

import java.util.ArrayList;
import java.util.List;

/** Makes browsers; each browser is one WebView engine sharing this engine's user data folder. */
public final class Engine {

    private final EngineOptions _options;
    private final Proxy _proxy = new Proxy();
    private final HttpCache _cache = new HttpCache();
    private final Subscription.Observers _observers = new Subscription.Observers();
    private final List<Browser> _browsers = new ArrayList<>();
    private volatile boolean _closed;

    private Engine(EngineOptions options) {
        _options = options;
    }

    public static Engine newInstance(EngineOptions options) {
        return new Engine(options);
    }

    public EngineOptions options() {
        return _options;
    }

    public Browser newBrowser() {
        if (_closed) {
            throw new IllegalStateException("The engine is closed");
        }
        Browser browser = new Browser(this);
        synchronized (_browsers) {
            _browsers.add(browser);
        }
        return browser;
    }

    public Proxy proxy() {
        return _proxy;
    }

    public HttpCache httpCache() {
        return _cache;
    }

    public <E> Subscription on(Class<E> type, Observer<E> observer) {
        return _observers.add(type, observer);
    }

    public boolean isClosed() {
        return _closed;
    }

    public void close() {
        if (_closed) {
            return;
        }
        _closed = true;
        List<Browser> browsers;
        synchronized (_browsers) {
            browsers = new ArrayList<>(_browsers);
        }
        for (Browser browser : browsers) {
            browser.close();
        }
        _observers.fire(new EngineClosed());
    }
}
