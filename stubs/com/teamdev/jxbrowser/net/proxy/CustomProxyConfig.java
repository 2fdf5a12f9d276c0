/*
 * Stand-in for the JxBrowser API (a commercial Chromium engine that no registry serves): only the members this
 * program calls, handing on to the JavaFX WebView engine (javafx-web).
 */
package com.teamdev.jxbrowser.net.proxy;

public final class CustomProxyConfig extends ProxyConfig {

    private final String _rules;
    private final String _exceptions;

    private CustomProxyConfig(String rules, String exceptions) {
        _rules = rules;
        _exceptions = exceptions;
    }

    public static CustomProxyConfig newInstance(String rules, String exceptions) {
        return new CustomProxyConfig(rules, exceptions);
    }

    public String proxyRules() {
        return _rules;
    }

    public String exceptions() {
        return _exceptions;
    }
}
