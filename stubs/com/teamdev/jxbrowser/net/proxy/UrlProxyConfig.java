/*
 * Stand-in for the JxBrowser API (a commercial Chromium engine that no registry serves): only the members this
 * program calls, handing on to the JavaFX WebView engine (javafx-web).
 */
package com.teamdev.jxbrowser.net.proxy;

public final class UrlProxyConfig extends ProxyConfig {

    private final String _url;

    private UrlProxyConfig(String url) {
        _url = url;
    }

    public static UrlProxyConfig newInstance(String url) {
        return new UrlProxyConfig(url);
    }

    public String pacUrl() {
        return _url;
    }
}
