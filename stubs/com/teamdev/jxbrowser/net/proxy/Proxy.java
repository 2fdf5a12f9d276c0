/*
 * Stand-in for the JxBrowser API (a commercial Chromium engine that no registry serves): only the members this
 * program calls, handing on to the JavaFX WebView engine (javafx-web).
 */
package com.teamdev.jxbrowser.net.proxy;

public final class Proxy {

    private ProxyConfig _config = AutoDetectProxyConfig.newInstance();

    /**
     * Only stored; JxBrowser applies it to traffic.
     */
    public void config(ProxyConfig config) {
        _config = config;
    }

    public ProxyConfig config() {
        return _config;
    }
}
