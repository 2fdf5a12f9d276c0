/*
 * Stand-in for the JxBrowser API (a commercial Chromium engine that no registry serves): only the members this
 * program calls, handing on to the JavaFX WebView engine (javafx-web).
 */
package com.teamdev.jxbrowser.net.proxy;

public final class DirectProxyConfig extends ProxyConfig {

    public static DirectProxyConfig newInstance() {
        return new DirectProxyConfig();
    }
}
