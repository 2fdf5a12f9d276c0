/*
 * Stand-in for the JxBrowser API (a commercial Chromium engine that no registry serves): only the members this
 * program calls, handing on to the JavaFX WebView engine (javafx-web).
 */
package com.teamdev.jxbrowser.net.proxy;

/** A proxy setting; WebView goes through the JVM's own proxy selector, so the setting is only kept. */
public abstract class ProxyConfig {
}
