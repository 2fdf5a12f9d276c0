/*
 * Stand-in for the JxBrowser API (a commercial Chromium engine that no registry serves): only the members this
 * program calls, handing on to the JavaFX WebView engine (javafx-web).
 */
package com.teamdev.jxbrowser.net;

/** WebView keeps its HTTP cache in memory inside the JVM's URL handlers; there is nothing on disk to clear. */
public final class HttpCache {

    /**
     * Does nothing, unlike JxBrowser's clear.
     */
    public void clear() {
    }
}
